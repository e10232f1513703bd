/*
 * Robolectric tests of the consult records screen. They cover how rows are ordered and labelled,
 * the cancel button that a left swipe reveals only while an inquiry waits, reloads on the
 * doConsultRecordsRefresh broadcast, the empty view, and the network error view whose tap reloads.
 * Inquiries are created and moved through their states at StandInServer, then rows are read
 * through Records.texts. swipe feeds one row's top layer a down, move and up sequence and reports
 * where it settles.
 */
package com.evrinix.familydoctor.records;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.config.ConfigNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp") // three records rows shown at once under the header
public class ConsultRecordsTest {
    /** Drags row i's top layer 60 dp left and lets go, as a finger does; where the layer rests, in dp. */
    static float swipe(Activity records, int i) {
        // ll_change is the layer that moves; the cancel button sits under it.
        View top = Records.row(records, i).findViewById(R.id.ll_change);
        float dp = records.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at x 200 dp, then move and up at 140 dp, all at one timestamp: a 60 dp drag to
            // the left, at y 20 px.
            top.dispatchTouchEvent(MotionEvent.obtain(t, t, a, a == MotionEvent.ACTION_DOWN ? 200 * dp : 140 * dp, 20, 0));
        }
        // Idles for 500 ms so any settling after release is done before the offset is read.
        AppRunner.idleUntil(() -> false, 500);
        // Pixels to dp: with density 2, a translation of -160 px gives -80 dp; a negative value
        // means the layer moved left.
        return top.getTranslationX() / dp;
    }

    @Test
    public void drawerListsUntreatedFirstAndCancelsAWaitingOne() {
        StandInServer server = AppRunner.server();
        Records.newUser();
        // One finished, one cancelled and one waiting inquiry with no description; the asserts
        // below expect the waiting one first, then the cancelled one, then the finished one.
        int done = Records.ask("头痛三天", "");
        server.acceptInquiry(done, "101");
        server.finishInquiry(done);
        server.cancelInquiry(Records.ask("咳嗽", ""));
        int waiting = Records.ask("", "");
        Activity records = Records.openRecords(true);
        // An empty description shows the placeholder 用户很懒,未填写问题描述.
        assertEquals("待问诊|用户很懒,未填写问题描述|等待分配医生|", Records.texts(Records.row(records, 0)));
        assertEquals("已取消|咳嗽|等待分配医生|", Records.texts(Records.row(records, 1)));
        assertEquals("已完成|头痛三天|李明|处方|评价|", Records.texts(Records.row(records, 2)));
        // Resting further left than the 60 dp dragged means the row opened past the finger and
        // showed its cancel button.
        assertTrue(swipe(records, 0) < -60);
        Records.row(records, 0).findViewById(R.id.btn_cancel).performClick();
        assertTrue(AppRunner.idleUntil(() -> Records.texts(Records.row(records, 0)).startsWith("已取消|用户很懒"), 3000));
        assertEquals("取消问诊成功", AppRunner.toast());
        // The cancel reached StandInServer, which now reports status 5 for that inquiry.
        assertEquals(5, server.inquiry(waiting).getIntValue("status"));
    }

    @Test
    public void statusLabelsAndCancelOnlyWhileWaiting() {
        StandInServer server = AppRunner.server();
        Records.newUser();
        int id = Records.ask("牙痛", "");
        Activity records = Records.openRecords(false);
        assertTrue(shows(records, "待问诊"));
        assertTrue(swipe(records, 0) < -60);
        server.acceptInquiry(id, "103");
        // The screen reloads on this broadcast; shows then polls until the new status appears.
        records.sendBroadcast(new Intent("doConsultRecordsRefresh"));
        assertTrue(shows(records, "处理中"));
        // An offset of exactly 0 means the row would not move, so no cancel is offered once a
        // doctor has accepted.
        assertEquals(0, swipe(records, 0), 0);
        server.askPayment(id, 20);
        records.sendBroadcast(new Intent("doConsultRecordsRefresh"));
        assertTrue(shows(records, "待支付"));
        assertEquals(0, swipe(records, 0), 0);
        server.finishInquiry(id);
        records.sendBroadcast(new Intent("doConsultRecordsRefresh"));
        assertTrue(shows(records, "已完成"));
        assertEquals(0, swipe(records, 0), 0);
    }

    static boolean shows(Activity records, String status) {
        // Matching the status plus '|' requires the whole first label to be that status, not just
        // a prefix of it.
        return AppRunner.idleUntil(() -> Records.texts(Records.row(records, 0)).startsWith(status + "|"), 3000);
    }

    @Test
    public void recordsArrivingAfterAnEmptyListAreShown() {
        Records.newUser();
        Activity records = Records.openRecords(true);
        // Waiting for the empty view first makes sure the list was really empty before the record
        // arrives.
        assertTrue(AppRunner.idleUntil(() -> records.findViewById(R.id.rl_empty_view).isShown(), 3000));
        Records.ask("失眠", "");
        records.sendBroadcast(new Intent("doConsultRecordsRefresh"));
        assertTrue(AppRunner.idleUntil(() -> records.findViewById(R.id.lv_consult_records).isShown(), 3000));
        assertEquals("待问诊|失眠|等待分配医生|", Records.texts(Records.row(records, 0)));
        assertFalse(records.findViewById(R.id.rl_empty_view).isShown());
    }

    @Test
    public void noRecordsShowsTheEmptyViewAndNetworkDownTheErrorViewWithRetry() throws Exception {
        Records.newUser();
        Activity records = Records.openRecords(false);
        assertTrue(AppRunner.idleUntil(() -> records.findViewById(R.id.rl_empty_view).isShown(), 3000));
        assertTrue(AppRunner.texts(records).contains("您还没有问诊记录"));

        // Binds a free port and closes it at once, so domainUrl points at a port where nothing
        // listens and the screen's request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            ConfigNetwork.getInstance().domainUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/api/";
        }
        Activity down = Records.openRecords(false);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(down).contains("网络不给力，点击屏幕重新加载"), 3000));
        // The post and the retry below rely on this call to reach StandInServer again.
        AppRunner.server();
        Records.ask("失眠", "");
        // Tapping the error text makes the screen load again.
        assertTrue(AppRunner.click(down, "网络不给力，点击屏幕重新加载"));
        assertTrue(AppRunner.idleUntil(() -> Records.texts(Records.row(down, 0)).equals("待问诊|失眠|等待分配医生|"), 3000));
    }
}
