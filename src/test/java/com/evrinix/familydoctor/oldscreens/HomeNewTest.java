package com.evrinix.familydoctor.oldscreens;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.home.HomeNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 36: the older home, started directly: its department chooser and the inline consultation panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppRunner.server();
        // the panel moves by nineoldandroids, whose running list outlives the looper queue Robolectric clears between
        // tests: an animator left running by an earlier test would keep every new one from getting its frames
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
    }

    /** The older home, its centre button tapped, then a department (its button id); the screen. */
    private static Activity department(int button) {
        Activity home = Robolectric.buildActivity(HomeNewActivity.class).setup().get();
        home.findViewById(R.id.btn_calling).performClick();
        AppRunner.idleUntil(() -> false, 1000);
        home.findViewById(button).performClick();
        AppRunner.idleUntil(() -> false, 1000);
        return home;
    }

    private static String dialog() {
        return ShadowDialog.getLatestDialog() == null ? "" : AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void consultationFromTheDepartmentChooser() throws Exception {
        AppRunner.newUser();
        TelephoneCounselingTest.album();
        Activity home = department(R.id.btn_innerOffice);
        // the menu's international entry is titled by the JSON the home loads
        assertTrue(AppRunner.texts(home).contains("国际医疗\n"));
        String panel = AppRunner.texts(home);
        assertTrue(panel, panel.contains("内科\n") && panel.contains("30岁\n") && panel.contains("原价30.00元\n15.00元(\n)/次，提交后等待医生接诊\n"));
        assertTrue((((TextView) home.findViewById(R.id.consultation_user_tips)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        ((EditText) home.findViewById(R.id.user_condition_description)).setText("头痛三天");
        home.findViewById(R.id.consultation_woman).performClick();
        TelephoneCounselingTest.addPhoto(home, R.id.photo_add_icon);
        home.findViewById(R.id.btn_calling).performClick();
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(home).contains("医生将尽快与您联系，请保持电话畅通\n"), 10000));
        JSONObject x = server.inquiry(server.lastInquiryId());
        assertEquals("头痛三天|7|内科|30|F", x.getString("self_desc") + "|" + x.get("department_id") + "|" + x.get("department") + "|" + x.get("age") + "|" + x.get("sex"));
        assertTrue(x.getString("photos"), x.getString("photos").matches("upload/bl/\\d+\\.jpg"));
        // first measured in a scrolling column, the centre button has its height
        View button = home.getLayoutInflater().inflate(R.layout.activity_home_new, null).findViewById(R.id.btn_calling);
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(button.getMeasuredHeight() > 0);
    }

    @Test
    public void anOpenInquiryShowsItsTipInsteadOfThePanel() {
        AppRunner.newUser();
        Activity home = department(R.id.btn_childOffice);
        // an inquiry opened meanwhile elsewhere: the panel's check finds it and links the records
        AppRunner.post("inquery/v3/submit_inquery", "desc", "咳嗽", "age_type", "2", "age", "30", "sex", "M", "department_id", "3");
        ((EditText) home.findViewById(R.id.user_condition_description)).setText("发热");
        home.findViewById(R.id.btn_calling).performClick();
        assertTrue(AppRunner.idleUntil(() -> dialog().contains("您有一个问诊正在等待医生接诊\n"), 10000));
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(AppRunner.next(1000) instanceof ConsultRecordsActivity);
        // from then on the chooser shows the tip at once, without the panel
        Activity again = department(R.id.btn_allOffice);
        assertTrue(dialog(), dialog().contains("您有一个问诊正在等待医生接诊\n取消\n去看看\n"));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.consultation_layout).getVisibility());
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去看看");
        assertTrue(AppRunner.next(1000) instanceof ConsultRecordsActivity);
    }
}
