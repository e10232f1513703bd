/*
 * Tests phone and video inquiries from Home through Robolectric, against the server from
 * AppRunner. The tests cover the form's prices and submit rules, photos from the camera or the
 * album, the tip dialogs shown while an inquiry is open, the waiting page that polls until a
 * doctor accepts, the doctor card, the payment and comment screens, and the video hand-over to a
 * service. Tests move an inquiry through its states from the server side (acceptInquiry,
 * askPayment, finishInquiry, cancelInquiry) and watch the app respond. patient holds the id from
 * the last user() call. fill relies on pick returning to the form before the description is typed.
 */
package com.evrinix.familydoctor.inquiry;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.CommentAfterPaySuccessActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.PayFeeActivity;
import com.evrinix.familydoctor.home.MyInquiryActivity;
import com.evrinix.familydoctor.home.SubmitSuccessActivity;
import com.evrinix.familydoctor.customview.BeatTextView;
import com.evrinix.familydoctor.home.bean.ConsultationSuccess;
import com.evrinix.familydoctor.home.bean.InquiryStatusandDocInfo;
import com.evrinix.familydoctor.home.consultation.InquiryStartActivity;
import com.evrinix.familydoctor.telephonecounseling.album.PhotoChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InquiryTest {
    StandInServer server;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The patient created by the last user() call; ask and waiting submit inquiries for it.
     */
    String patient;

    @Before
    public void setUp() {
        server = AppRunner.server();
        // Camera permission is granted before each test, ahead of any 拍照 tap, and
        // MediaHost.install runs before the camera or album is used.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MediaHost.install();
    }

    /** A fresh user with a patient (real-name when a card number is given). */
    void user(String card) {
        AppRunner.newUser();
        // The id comes from data.patient_id of the add_patient reply; user("") sends an empty
        // card_num.
        patient = AppRunner.post("app/v2/add_patient", "name", "张三", "sex", "M", "birthday", "1990-01-01", "card_num", card)
                .getJSONObject("data").getString("patient_id");
    }

    /** Home's phone or video button tapped; the next screen. */
    static Activity tap(Activity home, int button) {
        home.findViewById(button).performClick();
        // Waits up to 20 s for the screen the tap started.
        return AppRunner.next(20000);
    }

    /** Picks the first patient through the patient list the patient row opens, types the description, picks 内科. */
    static void fill(Activity form, String desc) {
        // pick runs first, so the patient list it opens has returned to the form before the
        // description and department are set.
        pick(form);
        ((EditText) form.findViewById(R.id.description_edit)).setText(desc);
        AppRunner.click(form, "内科");
    }

    static void pick(Activity form) {
        form.findViewById(R.id.add_user_btn).performClick();
        Activity list = AppRunner.next(20000);
        // Waits until lv_main exists and has a child row, since the click below uses child 0.
        AppRunner.idleUntil(() -> list.findViewById(R.id.lv_main) != null && ((AdapterView<?>) list.findViewById(R.id.lv_main)).getChildCount() > 0, 20000);
        AdapterView<?> lv = list.findViewById(R.id.lv_main);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        // Hands the list's result back to form so the picked patient shows on it.
        AppRunner.returnTo(form, list);
    }

    /** Taps a button of the photo source popup (拍照, 从相册选择) opened by an add icon. */
    static void popup(Activity form, int addIcon, String button) {
        form.findViewById(addIcon).performClick();
        // The popup lies outside the form's view tree, so each view the window manager holds is
        // tried until one has a button with this text. The test fails if none has.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(form.getWindowManager())).getViews()) {
            if (AppRunner.click(v, button)) return;
        }
        fail("no " + button);
    }

    static String dialog() {
        // The text of the whole decor view of the latest dialog.
        return AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void phoneInquiryFromHome() throws Exception {
        user("");
        Activity form = tap(AppRunner.launch(), R.id.layout_mobile);
        assertTrue(form instanceof MyInquiryActivity);
        AppRunner.idleUntil(() -> AppRunner.texts(form).contains("内科"), 20000);
        // The phone service text gives a call back within 10 minutes between 08:00 and 22:00.
        assertTrue(AppRunner.texts(form).contains("医生将在10分钟内回电 08:00-22:00\n通话时长不限\n"));
        TextView price = form.findViewById(R.id.price_text);
        // Phone price: 15.00 against an original 30.00, and the strikethrough must span exactly (
        // 原价30.00元 ).
        assertEquals("15.00元 ( 原价30.00元 ) /次,等待医生电话呼入", price.getText().toString());
        Spanned s = (Spanned) price.getText();
        StrikethroughSpan strike = s.getSpans(0, s.length(), StrikethroughSpan.class)[0];
        assertEquals("( 原价30.00元 )", s.subSequence(s.getSpanStart(strike), s.getSpanEnd(strike)).toString());
        View submit = form.findViewById(R.id.submit_btn);
        // Submit starts disabled, and fill's patient, description and department enable it.
        assertFalse(submit.isEnabled());
        fill(form, "头痛三天");
        // The picked patient row shows the name and 男 for the M sex given in user().
        assertTrue(AppRunner.texts(form).contains("张三     ( 男   "));
        assertTrue(submit.isEnabled());

        popup(form, R.id.photo_add_icon1, "拍照");
        // 拍照 must start ACTION_IMAGE_CAPTURE. The test writes JPEG lesion to the EXTRA_OUTPUT Uri
        // and feeds RESULT_OK back, as a camera app would.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        MediaHost.write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "JPEG lesion");
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, ((AdapterView<?>) form.findViewById(R.id.consultation_photo_layout1)).getAdapter().getCount());

        submit.performClick();
        Activity done = AppRunner.next(20000);
        assertTrue(done instanceof SubmitSuccessActivity);
        assertTrue(form.isFinishing());
        assertTrue(AppRunner.texts(done).contains("医生将尽快与您联系，请保持电话畅通"));
        // The server's last inquiry must hold the description, department_id 7 for the 内科 pick and
        // the patient. The fields are joined with | so one assertion shows all three.
        JSONObject x = server.inquiry(server.lastInquiryId());
        assertEquals("头痛三天|7|" + patient, x.getString("self_desc") + "|" + x.get("department_id") + "|" + x.get("patient_id"));
        // photos must be a single upload/hc/<digits>.jpg path. Reading base + img/ + that path
        // must return exactly the bytes written at the camera step.
        assertTrue(x.getString("photos"), x.getString("photos").matches("upload/hc/\\d+\\.jpg"));
        assertEquals("JPEG lesion", new String(new java.net.URL(server.base() + "img/" + x.getString("photos")).openStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void submitNeedsDescriptionDepartmentOrDoctorAndPatient() {
        user("");
        Activity form = tap(AppRunner.launch(), R.id.layout_mobile);
        AppRunner.idleUntil(() -> AppRunner.texts(form).contains("内科"), 20000);
        View submit = form.findViewById(R.id.submit_btn);
        EditText desc = form.findViewById(R.id.description_edit);
        desc.setText("咳嗽");
        AppRunner.click(form, "内科");
        // Description and department alone leave submit disabled; the patient pick enables it, and
        // clearing the description disables it again.
        assertFalse(submit.isEnabled());
        pick(form);
        assertTrue(submit.isEnabled());
        desc.setText("");
        assertFalse(submit.isEnabled());
        // from a doctor's page: the doctor stands for the department
        Intent i = new Intent(app, MyInquiryActivity.class).putExtra("InquiryKey", "M").putExtra("doctor_id", "102");
        Activity toDoctor = Robolectric.buildActivity(MyInquiryActivity.class, i).setup().get();
        assertEquals(View.GONE, toDoctor.findViewById(R.id.layout_department).getVisibility());
        pick(toDoctor);
        ((EditText) toDoctor.findViewById(R.id.description_edit)).setText("发热");
        assertTrue(toDoctor.findViewById(R.id.submit_btn).isEnabled());
        toDoctor.findViewById(R.id.submit_btn).performClick();
        assertTrue(AppRunner.next(20000) instanceof SubmitSuccessActivity);
        assertEquals("102", server.inquiry(server.lastInquiryId()).getString("doctor_id"));
    }

    /** Taps a button; true once a dialog with this tip shows and no screen was started. */
    boolean tip(Activity screen, int button, String tip) {
        // && short-circuits, so the start queue is checked only once the dialog has shown, and it
        // pops one recorded start.
        screen.findViewById(button).performClick();
        return AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialog().contains(tip), 20000)
                && shadowOf(app).getNextStartedActivity() == null;
    }

    @Test
    public void anOpenInquiryIsShownInsteadOfANewForm() {
        user("");
        // An inquiry is opened through the API before Home launches, and each server-side state
        // gives its own tip on a Home button. It waits for a doctor, is in progress after accept,
        // and is unpaid after askPayment; after finishInquiry the button opens the form.
        int id = ask();
        Activity home = AppRunner.launch();
        assertTrue(tip(home, R.id.layout_mobile, "您有一个问诊正在等待医生接诊"));
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去看看");
        assertTrue(AppRunner.next(20000) instanceof ConsultRecordsActivity);
        server.acceptInquiry(id, "101");
        assertTrue(tip(home, R.id.layout_video, "您有一个问诊正在进行中"));
        server.askPayment(id, 30);
        assertTrue(tip(home, R.id.layout_mobile, "您有一笔问诊费用尚未支付，请先完成支付"));
        server.finishInquiry(id);
        Activity form = tap(home, R.id.layout_mobile);
        assertTrue(form instanceof MyInquiryActivity);
        // one opened elsewhere meanwhile: the form's submit shows it and sends nothing
        AppRunner.idleUntil(() -> AppRunner.texts(form).contains("内科"), 20000);
        fill(form, "头晕");
        // A second inquiry is opened outside the app after the form is filled. sent marks the log
        // length, so only later requests are checked for submit_inquery, and lastInquiryId must
        // still be other.
        int other = ask(), sent = server.requests().size();
        assertTrue(tip(form, R.id.submit_btn, "您有一个问诊正在等待医生接诊"));
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去看看");
        assertTrue(AppRunner.next(20000) instanceof ConsultRecordsActivity);
        assertEquals(other, server.lastInquiryId());
        assertFalse(server.requests().subList(sent, server.requests().size()).contains("api/inquery/v3/submit_inquery"));
    }

    /** A phone inquiry asked at the stand-in as the form does; its id. */
    int ask() {
        // Sends the fields the form sends for a phone inquiry, with department_id 1, and returns
        // data.inquery_id.
        return AppRunner.post("inquery/v3/submit_inquery", "service_type", "M", "patient_id", patient, "self_desc", "咳嗽", "department_id", "1")
                .getJSONObject("data").getIntValue("inquery_id");
    }

    @Test
    public void waitingForTheDoctorAfterAPhoneInquiry() {
        user("");
        Activity form = tap(AppRunner.launch(), R.id.layout_mobile);
        AppRunner.idleUntil(() -> AppRunner.texts(form).contains("内科"), 20000);
        fill(form, "胸闷");
        form.findViewById(R.id.submit_btn).performClick();
        Activity waiting = AppRunner.next(20000);
        assertTrue(waiting instanceof SubmitSuccessActivity);
        // next gives null when no screen starts within 10 s, while no doctor has accepted. After
        // acceptInquiry the card must start within 30 s and the waiting page must be finishing.
        assertNull(AppRunner.next(10000));
        server.acceptInquiry(server.lastInquiryId(), "101");
        Activity card = AppRunner.next(30000);
        assertTrue(card instanceof InquiryStartActivity);
        assertTrue(waiting.isFinishing());
        String texts = AppRunner.texts(card);
        for (String t : new String[]{"李明", "内科", "主任医师", "市第一人民医院"}) assertTrue(texts, texts.contains(t + "\n"));
        StringBuilder digits = new StringBuilder();
        android.view.ViewGroup phone = card.findViewById(R.id.phone_number);
        // The phone number is laid out as one child view per digit, so joining the children in
        // order must read 02000000101.
        for (int k = 0; k < phone.getChildCount(); k++) digits.append(((TextView) phone.getChildAt(k)).getText());
        assertEquals("02000000101", digits.toString());
        // The card must have requested doctor 101's face image with the @!640x854 suffix.
        assertTrue(server.requests().contains("img/face/101.jpg@!640x854"));
        card.onBackPressed();
        assertTrue(card.isFinishing());
    }

    @Test
    public void theDoctorCardClosesWithoutItsExtrasAndStopsItsAnimationsWhenClosed() {
        user("");
        // Started with no extras, the card finishes itself at once.
        assertTrue(Robolectric.buildActivity(InquiryStartActivity.class).setup().get().isFinishing());
        InquiryStatusandDocInfo doc = new InquiryStatusandDocInfo();
        doc.doctor_id = "101";
        doc.doctor_phone = "02000000101";
        // doc carries only a doctor id and phone; inquiry_id and inquiryStatus are the extras the
        // card reads.
        ActivityController<InquiryStartActivity> card = Robolectric.buildActivity(InquiryStartActivity.class,
                new Intent(app, InquiryStartActivity.class).putExtra("inquiry_id", "0").putExtra("inquiryStatus", doc)).setup();
        // closed while the icon's swing is still to come: no digit moves afterwards
        card.pause().stop().destroy();
        ViewGroup phone = card.get().findViewById(R.id.phone_number);
        boolean moved = false;
        // Runs the main looper 40 times 50 ms, 2 s in all, ORing every digit's running state. Each
        // digit's tag must hold a nineoldandroids Animator, or the cast throws.
        for (int t = 0; t < 40; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int k = 0; k < phone.getChildCount(); k++) moved |= ((com.nineoldandroids.animation.Animator) phone.getChildAt(k).getTag()).isRunning();
        }
        assertFalse(moved);
    }

    @Test
    public void theBeatingNumberStepsOncePerBeatHoweverOftenItIsDrawn() {
        List<Integer> at = new ArrayList<>();
        // Records only the start index of each drawText(char[], ...) call, which shows where the
        // text is split into separate draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                at.add(index);
            }
        };
        Activity a = Robolectric.setupActivity(Activity.class);
        BeatTextView beat = new BeatTextView(a);
        a.setContentView(beat);
        beat.draw(canvas);
        // With no text set, a draw makes a single call at index 0.
        assertEquals(Arrays.asList(0), at);
        beat.setText("0123");
        at.clear();
        // before, at and after the big digit: three redraws within one beat keep the frame
        for (int k = 0; k < 3; k++) {
            beat.startAnimation();
            beat.draw(canvas);
        }
        // Each startAnimation and draw records 0, 0, 1, and all three repeats record the same, so
        // the frame does not move within one beat.
        assertEquals(Arrays.asList(0, 0, 1, 0, 0, 1, 0, 0, 1), at);
        // After 500 ms the next draw records 0, 1, 2, so the frame has moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        at.clear();
        beat.draw(canvas);
        assertEquals(Arrays.asList(0, 1, 2), at);
    }

    @Test
    public void anOrderWithNothingToPayLeavesNoSpinner() throws Exception {
        user("");
        waiting();
        int id = server.lastInquiryId();
        server.acceptInquiry(id, "101");
        Activity card = AppRunner.next(30000);
        // Runs the main-looper work posted so far, so sent counts only requests made after the
        // card showed.
        shadowOf(Looper.getMainLooper()).idle();
        int sent = server.requests().size();
        server.askPayment(id, 30);
        // the poll that reads "to pay" is answered; the inquiry is closed before the page asks for the order
        while (server.requests().lastIndexOf("api/inquery/v2/get_inquery_docinfo") < sent) Thread.sleep(5);
        Thread.sleep(300);
        server.finishInquiry(id);
        // check_inquery at or after sent shows that the order was asked for; 1 s later no
        // ProgressViewDialog fragment may remain and the card stays open.
        assertTrue(AppRunner.idleUntil(() -> server.requests().lastIndexOf("api/inquery/v2/check_inquery") >= sent, 20000));
        AppRunner.idleUntil(() -> false, 1000);
        assertNull(((android.support.v4.app.FragmentActivity) card).getSupportFragmentManager().findFragmentByTag("ProgressViewDialog"));
        assertFalse(card.isFinishing());
    }

    @Test
    public void waitingGoesOnAfterTheUserLeavesAndComesBack() {
        user("");
        ActivityController<SubmitSuccessActivity> waiting = waiting();
        assertNull(AppRunner.next(10000));
        // Leaving and returning (pause, stop, restart, resume) must not end the wait, since an
        // accept after the return still opens the card.
        waiting.pause().stop().restart().resume();
        server.acceptInquiry(server.lastInquiryId(), "101");
        assertTrue(AppRunner.next(30000) instanceof InquiryStartActivity);
    }

    /** The waiting page of a phone inquiry asked at the stand-in, started as the form starts it. */
    ActivityController<SubmitSuccessActivity> waiting() {
        // Submits through the API and parses data into ConsultationSuccess, the extra the page
        // reads. setup then takes the page through create, start and resume.
        ConsultationSuccess ok = JSON.parseObject(AppRunner.post("inquery/v3/submit_inquery", "service_type", "M",
                "patient_id", patient, "self_desc", "咳嗽", "department_id", "1").getString("data"), ConsultationSuccess.class);
        return Robolectric.buildActivity(SubmitSuccessActivity.class, new Intent(app, SubmitSuccessActivity.class)
                .putExtra("consultationSuccess", ok)).setup();
    }

    @Test
    public void pollingFollowsTheInquiry() {
        user("");
        // Four rounds, each on a new inquiry. Cancelled right after accept, the app shows the
        // toast 诊单已取消. Cancelled while the card is open, a dialog shows and 好的 closes the card.
        // Finished, the app opens CommentAfterPaySuccessActivity; asked for 30, it opens
        // PayFeeActivity showing 30.00.
        waiting();
        int id = server.lastInquiryId();
        server.acceptInquiry(id, "101");
        server.cancelInquiry(id);
        assertTrue(AppRunner.idleUntil(() -> "诊单已取消".equals(AppRunner.toast()), 30000));

        waiting();
        server.acceptInquiry(id = server.lastInquiryId(), "101");
        Activity card = AppRunner.next(30000);
        server.cancelInquiry(id);
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && dialog().contains("诊单已取消"), 30000);
        AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "好的");
        assertTrue(card.isFinishing());

        waiting();
        server.acceptInquiry(id = server.lastInquiryId(), "101");
        assertTrue(AppRunner.next(30000) instanceof InquiryStartActivity);
        server.finishInquiry(id);
        assertTrue(AppRunner.next(30000) instanceof CommentAfterPaySuccessActivity);

        waiting();
        server.acceptInquiry(id = server.lastInquiryId(), "101");
        assertTrue(AppRunner.next(30000) instanceof InquiryStartActivity);
        server.askPayment(id, 30);
        Activity pay = AppRunner.next(30000);
        assertTrue(pay instanceof PayFeeActivity);
        assertTrue(AppRunner.texts(pay), AppRunner.texts(pay).contains("30.00"));
    }

    @Test
    public void videoSubmitHandsOverToTheCall() {
        // A patient with a card number. The video form shows 25.00 against an original 50.00 and
        // starts the call once submitted.
        user("110101199001011234");
        Activity form = tap(AppRunner.launch(), R.id.layout_video);
        AppRunner.idleUntil(() -> AppRunner.texts(form).contains("内科"), 20000);
        assertTrue(AppRunner.texts(form).contains("25.00元 ( 原价50.00元 ) /次,提交后立刻发起视频"));
        fill(form, "皮疹");
        // Clears earlier services, so the loop below drains only those this submit started,
        // keeping one that carries a video extra.
        shadowOf(app).clearStartedServices();
        form.findViewById(R.id.submit_btn).performClick();
        Intent[] call = new Intent[1];
        assertTrue(AppRunner.idleUntil(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) if (s.hasExtra("video")) call[0] = s;
            return call[0] != null;
        }, 20000));
        // The video extra is JSON whose data.roomID equals the new inquiry id as a string, and the
        // server records service_type V.
        JSONObject video = JSON.parseObject(call[0].getStringExtra("video"));
        assertEquals(String.valueOf(server.lastInquiryId()), video.getJSONObject("data").getString("roomID"));
        assertEquals("V", server.inquiry(server.lastInquiryId()).getString("service_type"));
    }

    @Test
    public void photosArePickedFromTheAlbumAndViewed() throws Exception {
        String[] shots = new String[5];
        // shots[k] keeps the path MediaHost.image returns for p0 to p4.
        for (int k = 0; k < 5; k++) shots[k] = MediaHost.image("p" + k + ".jpg", 1000 + k);
        user("");
        Activity form = tap(AppRunner.launch(), R.id.layout_mobile);
        popup(form, R.id.photo_add_icon1, "从相册选择");
        Activity picker = AppRunner.next(20000);
        AdapterView<?> grid = picker.findViewById(R.id.photo_grid);
        AppRunner.idleUntil(() -> grid.getChildCount() == 5, 20000);
        for (int k = 0; k < 5; k++) {
            // The picker lists them in reverse order, item k being shots[4 - k], and each is
            // clicked in turn.
            assertEquals(shots[4 - k], ((com.evrinix.familydoctor.telephonecounseling.album.PhotoInfo) grid.getAdapter().getItem(k)).getMoiblePath());
            grid.performItemClick(grid.getChildAt(k), k, k);
        }
        // The fifth click is refused with 最多只能选择4张图片, and the header count stays at 4.
        assertEquals("最多只能选择4张图片", AppRunner.toast());
        assertEquals("4", ((TextView) picker.findViewById(R.id.header_nums)).getText().toString());
        picker.findViewById(R.id.headbar_right_btn).performClick();
        AppRunner.returnTo(form, picker);
        AdapterView<?> photos = form.findViewById(R.id.consultation_photo_layout1);
        assertEquals(4, photos.getAdapter().getCount());

        AppRunner.idleUntil(() -> photos.getChildCount() == 4, 20000);
        // Opening item 1 titles the viewer 2/4, the position counted from 1 over the total, and
        // paging to 3 gives 4/4. The right button removes the photo shown, leaving 3/3; after back
        // the form's adapter count is 4.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        Activity viewer = AppRunner.next(20000);
        TextView title = viewer.findViewById(R.id.headbar_title);
        assertEquals("2/4", title.getText().toString());
        ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.photo_display_viewpager)).setCurrentItem(3);
        assertEquals("4/4", title.getText().toString());
        viewer.findViewById(R.id.headbar_right_btn).performClick();
        assertEquals("3/3", title.getText().toString());
        viewer.onBackPressed();
        AppRunner.returnTo(form, viewer);
        assertEquals(4, photos.getAdapter().getCount());

        popup(form, R.id.photo_add_icon1, "从相册选择");
        Activity again = AppRunner.next(20000);
        AdapterView<?> grid2 = again.findViewById(R.id.photo_grid);
        AppRunner.idleUntil(() -> grid2.getChildCount() == 5, 20000);
        StringBuilder checked = new StringBuilder();
        for (int k = 0; k < 5; k++) checked.append(((android.widget.CheckBox) grid2.getChildAt(k).findViewById(R.id.photo_checkbox)).isChecked() ? 1 : 0);
        // The viewer removed the fourth pick, so items 0 to 2 stay checked, giving 11100, and the
        // header count starts at 3.
        assertEquals("11100", checked.toString());
        assertEquals("3", ((TextView) again.findViewById(R.id.header_nums)).getText().toString());

        // opened with no earlier selection: the first pick is counted
        Activity fresh = Robolectric.buildActivity(PhotoChooseActivity.class).setup().get();
        AdapterView<?> grid3 = fresh.findViewById(R.id.photo_grid);
        AppRunner.idleUntil(() -> grid3.getChildCount() == 5, 20000);
        // With no earlier selection, a single pick sets the header count to 1.
        grid3.performItemClick(grid3.getChildAt(0), 0, 0);
        assertEquals("1", ((TextView) fresh.findViewById(R.id.header_nums)).getText().toString());
    }
}
