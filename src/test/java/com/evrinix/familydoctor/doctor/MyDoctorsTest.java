/*
 * Drives the My Doctors screen through Robolectric against the server from AppRunner.server().
 * Each test makes a new user, seeds it by posting to the app's API through AppRunner, launches
 * Home and taps 我的医生. It then checks the signed and followed tabs by counting list rows and
 * reading the text on screen. The static helpers find a tab's fragment by its exact class and
 * count its list's adapter items, so the fragments must be attached with their views created
 * first. Asynchronous results are asserted through AppRunner.idleUntil conditions that carry a
 * limit in milliseconds.
 */
package com.evrinix.familydoctor.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 27: my doctors from Home's drawer, signed and followed tabs, paging, refresh, detail and back. */
@RunWith(RobolectricTestRunner.class)
public class MyDoctorsTest {
    @Before
    public void setUp() {
        // The server is obtained before each test, ahead of every newUser, post and launch call
        // the tests make.
        AppRunner.server();
    }

    /**
     * Compares classes with ==, so a subclass of type never matches; returns null when no attached
     * fragment matches, and tab then throws a NullPointerException.
     */
    static Fragment fragment(Activity a, Class<?> type) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type == f.getClass()) return f;
        }
        return null;
    }

    static View tab(Activity a, Class<?> type) {
        return fragment(a, type).getView();
    }

    /**
     * Counts the adapter's items rather than the ListView's visible children, so rows scrolled off
     * screen count too.
     */
    static int rows(View tab) {
        ListView list = tab.findViewById(R.id.listview);
        return list.getAdapter().getCount();
    }

    @Test
    public void followedTabPagesRefreshesAndReloadsAfterDetail() {
        AppRunner.newUser();
        // Follows eleven doctors, ids 101 to 111 inclusive, so a first page of ten leaves exactly
        // one doctor for the second page.
        for (int id = 101; id <= 111; id++) AppRunner.post("doctor/v2/care", "type", "1", "doctor_id", String.valueOf(id));
        Activity home = AppRunner.launch();
        AppRunner.click(home, "我的医生");
        Activity my = AppRunner.next(2000);
        View signed = tab(my, SignedDoctorFragment.class);
        // A new user has signed no doctor, so the signed tab must show its empty layout and the
        // text 暂无医生.
        assertTrue(AppRunner.idleUntil(() -> signed.findViewById(R.id.msg_null_layout).getVisibility() == View.VISIBLE, 10000));
        assertTrue(AppRunner.texts(my).contains("暂无医生\n"));

        AppRunner.click(my, "关注医生");
        View followed = tab(my, ConcernedDoctorsFragment.class);
        TextView footer = followed.findViewById(com.chanven.lib.cptr.R.id.loadmore_default_footer_tv);
        // Paging trace: the first load shows 10 of the 11 followed doctors, and one footer click
        // adds the 11th and sets the end text. A second click must leave that text as it is.
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 10, 10000));
        footer.performClick();
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 11, 10000));
        assertEquals("没有更多医生了", footer.getText().toString());
        footer.performClick();
        assertEquals("没有更多医生了", footer.getText().toString());

        // A 400-pixel pull on ptr_for_sv refreshes the tab. The list drops back to the first 10
        // rows and the footer is shown again without the end text, so paging restarts along with
        // the data.
        AppRunner.pull(followed.findViewById(R.id.ptr_for_sv), 400);
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 10, 10000));
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertTrue(!"没有更多医生了".equals(footer.getText().toString()));

        assertTrue(AppRunner.clickRow((ListView) followed.findViewById(R.id.listview), "李明"));
        Activity detail = AppRunner.next(2000);
        assertEquals(DoctorDetailActivity.class, detail.getClass());
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(detail).contains("李明\n"), 10000));
        // Counts doctor_info requests before tv_care is tapped, so the wait below proves the tap
        // caused a fresh doctor_info request.
        long infos = DoctorDetailTest.count("api/doctor/v2/doctor_info");
        detail.findViewById(R.id.tv_care).performClick();
        assertTrue(AppRunner.idleUntil(() -> DoctorDetailTest.count("api/doctor/v2/doctor_info") > infos, 10000));
        // Back goes through onKeyDown as a key event, and the detail must then be finishing. After
        // the return, the followed tab must reload to 10 rows without 李明: 11 followed minus the
        // one changed on the detail page.
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        AppRunner.returnTo(my, detail);
        assertTrue(AppRunner.idleUntil(() -> rows(followed) == 10 && !AppRunner.texts(my).contains("李明"), 10000));
    }


    @Test
    public void signedTabShowsTheDoctorSignedAfterAnEmptyPage() {
        AppRunner.newUser();
        // The new user gets a patient before My Doctors opens, and the signed tab still starts
        // empty.
        AppRunner.post("app/v2/add_patient", "name", "张三", "sex", "F", "birthday", "1990-05-01");
        AppRunner.click(AppRunner.launch(), "我的医生");
        Activity my = AppRunner.next(2000);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(my).contains("暂无医生\n"), 10000));
        // a detail page opened for the signed tab, as its rows open one; the doctor is signed there
        fragment(my, SignedDoctorFragment.class).startActivityForResult(new Intent(my, DoctorDetailActivity.class).putExtra("doctorId", "101"), 1000);
        Activity detail = AppRunner.next(2000);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(detail).contains("李明\n"), 10000));
        // tv_dosign first opens a dialog that 我知道了 dismisses. Only after that does a dialog
        // holding bt_confirm appear, so the test polls the latest dialog for that button before
        // tapping it.
        detail.findViewById(R.id.tv_dosign).performClick();
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        // The toast must match exactly, including the full-width exclamation mark and the newline.
        assertTrue(AppRunner.idleUntil(() -> "签约成功！\n您可以去我的医生中找TA~".equals(AppRunner.toast()), 10000));
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The detail was started for a result from SignedDoctorFragment. After returning, the
        // signed tab must list 李明 and no longer show 暂无医生.
        AppRunner.returnTo(my, detail);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(my).contains("李明\n") && !AppRunner.texts(my).contains("暂无医生"), 10000));
    }
}
