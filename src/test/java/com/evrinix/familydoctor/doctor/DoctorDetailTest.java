/*
 * Walks the doctor detail screen opened from Home's "more" button and the private doctors list,
 * checking the data it shows, the follow toggle, the two consult buttons and signing a patient.
 * detail() keeps one Home activity in a field, so a test can open a detail and then still navigate
 * from Home. count tallies how often a path reached the server, and tests use it to wait for the
 * request a tap makes. addPatient and myDoctors call server endpoints directly through
 * AppRunner.post, to create patients or read back server state without going through screens.
 */
package com.evrinix.familydoctor.doctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.customview.WheelView;
import com.evrinix.familydoctor.home.MyInquiryActivity;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 28: the doctor detail, reached from Home's private doctors list: data, follow, consult, sign. */
@RunWith(RobolectricTestRunner.class)
public class DoctorDetailTest {
    /**
     * JUnit makes a new instance for each test, so each test launches its own Home on its first
     * detail call.
     */
    private Activity home;

    @Before
    public void setUp() {
        AppRunner.server();
    }

    /**
     * Counts occurrences rather than presence, because the detail path is requested again after
     * each follow tap, so a test waits for the count to rise by one.
     */
    static long count(String path) {
        return AppRunner.server().requests().stream().filter(path::equals).count();
    }

    /** Home "more" → private doctors → the row of name → its detail, loaded. */
    private Activity detail(String name) {
        home = home != null ? home : AppRunner.launch();
        home.findViewById(R.id.btn_more).performClick();
        Activity list = AppRunner.next(2000);
        ListView lv = list.findViewById(R.id.listview);
        // The list loads asynchronously, so the row tap is retried until the named row exists and
        // the tap succeeds.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.clickRow(lv, name), 10000));
        Activity d = AppRunner.next(2000);
        assertEquals(DoctorDetailActivity.class, d.getClass());
        // The scroll view only becomes visible once the doctor's data has loaded.
        assertTrue(AppRunner.idleUntil(() -> d.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE, 10000));
        return d;
    }

    private static String addPatient(String name) {
        // Returns the new patient's id, which the tests use to tell which patient was signed.
        return AppRunner.post("app/v2/add_patient", "name", name, "sex", "F", "birthday", "1990-05-01").getJSONObject("data").getString("patient_id");
    }

    private static JSONObject myDoctors(String type) {
        return AppRunner.post("user/v2/my_doctor_list", "doctor_type", type, "page_index", "1", "page_size", "10").getJSONObject("data");
    }

    @Test
    public void showsDoctorAndFollowsThenUnfollows() {
        AppRunner.newUser();
        Activity d = detail("李明");
        String t = AppRunner.texts(d);
        // Each value must end one text view; the rating is split over two views, with the point
        // ending the first.
        for (String s : new String[]{"李明", "内科", "主任医师", "市第一人民医院", "高血压、糖尿病等慢性病管理", "从事内科临床工作二十余年。", "4.\n8分"}) {
            assertTrue(s, t.contains(s + "\n"));
        }
        long n = count("api/doctor/v2/doctor_info");
        d.findViewById(R.id.tv_care).performClick();
        assertTrue(AppRunner.idleUntil(() -> count("api/doctor/v2/doctor_info") == n + 1, 10000));
        assertEquals("关注成功!\n您可以去我的医生中找到TA~", AppRunner.toast());
        // the followed doctor is in my doctors' followed tab
        AppRunner.click(home, "我的医生");
        Activity my = AppRunner.next(2000);
        AppRunner.click(my, "关注医生");
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(my).contains("李明\n"), 10000));
        // followed now: a tap unfollows
        d.findViewById(R.id.tv_care).performClick();
        assertTrue(AppRunner.idleUntil(() -> count("api/doctor/v2/doctor_info") == n + 2, 10000));
        // The list for doctor type 2, which the followed tab showed the doctor in, is empty once
        // the doctor is unfollowed.
        assertEquals(0, myDoctors("2").getJSONArray("doctor_list").size());
    }

    @Test
    public void consultOpensInquiryWithDoctorOrInProgressDialog() {
        AppRunner.newUser();
        Activity d = detail("李明");
        // Phone first and then video; "MV".substring(i, i + 1) picks M then V as the InquiryKey
        // each one must pass, along with doctor id 101.
        int[] buttons = {R.id.tv_phone_consult, R.id.tv_video_consult};
        for (int i = 0; i < 2; i++) {
            d.findViewById(buttons[i]).performClick();
            Activity inquiry = AppRunner.next(10000);
            assertEquals(MyInquiryActivity.class, inquiry.getClass());
            assertEquals("MV".substring(i, i + 1), inquiry.getIntent().getStringExtra("InquiryKey"));
            assertEquals("101", inquiry.getIntent().getStringExtra("doctor_id"));
        }
        // Submitting an inquiry for a new patient leaves one in progress, so the next consult tap
        // shows a dialog instead of opening an inquiry.
        AppRunner.post("inquery/v3/submit_inquery", "service_type", "M", "patient_id", addPatient("王五"), "self_desc", "头痛");
        d.findViewById(R.id.tv_phone_consult).performClick();
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发现有进行中的问诊，暂不能发起新问诊呦~\n"), 10000));
        assertTrue(AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去查看"));
        // The dialog's view button starts the consult records and finishes the detail.
        assertEquals(ConsultRecordsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(d.isFinishing());
    }

    @Test
    public void signShowsHintOnceThenSignsChosenPatient() {
        AppRunner.newUser();
        addPatient("张三");
        String chosen = addPatient("李四");
        Activity d = detail("李明");
        // The first sign tap shows a hint; dismissing it opens a wheel listing both patients.
        d.findViewById(R.id.tv_dosign).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(AppRunner.texts(hint.getWindow().getDecorView()).contains("签约您的私人医生\n"));
        assertTrue(AppRunner.click(hint.getWindow().getDecorView(), "我知道了"));
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.wheelView) != null, 10000));
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView wheel = picker.findViewById(R.id.wheelView);
        assertEquals(2, wheel.items.size());
        // the user turns the wheel one row down and lets go
        wheel.scrollTo(0, ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppRunner.idleUntil(() -> false, 500);
        assertTrue(wheel.items.get(1).startsWith("李四"));
        picker.findViewById(R.id.bt_confirm).performClick();
        assertTrue(AppRunner.idleUntil(() -> "签约成功！\n您可以去我的医生中找TA~".equals(AppRunner.toast()), 10000));
        assertEquals("101", myDoctors("1").getJSONArray("doctor_list").getJSONObject(0).getString("doctor_id"));
        JSONObject left = AppRunner.post("doctor/v2/check_patient_signed", "doctor_id", "101").getJSONObject("data");
        assertEquals(1, left.getJSONArray("patient_list").size());
        // The one patient still unsigned is not the patient added second, so the confirm signed
        // the row the wheel was turned to.
        assertFalse(chosen.equals(left.getJSONArray("patient_list").getJSONObject(0).getString("patient_id")));
        // no hint the second time: straight to the wheel of the patients left
        d.findViewById(R.id.tv_dosign).performClick();
        // Waits for a dialog that is not the first picker, since the hint is not shown again.
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != picker && ShadowDialog.getLatestDialog().findViewById(R.id.wheelView) != null, 10000));
        assertEquals(1, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelView)).items.size());
        // confirmed as it opens (its first row): the patient left is signed
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
        assertTrue(AppRunner.idleUntil(() -> "签约成功！\n您可以去我的医生中找TA~".equals(AppRunner.toast()), 10000));
    }
}
