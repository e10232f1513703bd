/*
 * Exercises the video consultation screen against the test server and the IM and AV simulation
 * driven by VideoSide, which records sent messages, the playing ring tone and running services,
 * and delivers peer messages. In patient-initiated tests v.call starts the call, then the doctor
 * joins or the 30-second wait runs out. In doctor-initiated tests doctorCalls sets up a user, an
 * inquiry and the doctor's enter_room, which the app answers with ask, before an answer message
 * opens the screen. Each test closes the screen through closed and compares the count_video
 * actions the server recorded for the room. sent(0) returns the most recent message the app sent.
 */
package com.evrinix.familydoctor.video;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.tencent.core.CoreService;
import com.evrinix.familydoctor.yizhenvideo.activity.EvrinixInquiryAVActivity;
import com.evrinix.familydoctor.yizhenvideo.control.YiQavsdkControl;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.av.sdk.AVRoom;
import com.tencent.av.sdk.AVVideoCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    /**
     * Both fields are set again before each test by setUp.
     */
    StandInServer server;
    VideoSide v;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.server();
        v = new VideoSide();
    }

    YiQavsdkControl control() {
        return FamilyDoctorApplication.getApp().getVideoQavsdkControl();
    }

    boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The screen was closed: the system destroys it; what the app started next. */
    String closed(ActivityController<?> ctl) {
        assertTrue(ctl.get().isFinishing());
        // Robolectric does not destroy a finished activity by itself, so the lifecycle is driven
        // here to run the close logic.
        ctl.pause().stop().destroy();
        // Gives the close messages and the next screen's start time to post.
        v.pump(() -> false, 500);
        return shadowOf(v.app).getNextStartedActivity().getComponent().getClassName();
    }

    /** The count_video actions the stand-in recorded for room. */
    String statistics(String room) {
        StringBuilder sb = new StringBuilder();
        for (JSONObject e : server.videoEvents()) {
            // Actions are joined in the order recorded, giving strings such as "start calling
            // close".
            if (room.equals(e.getString("inquery_id"))) sb.append(e.getString("action_type")).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void patientCallsTheDoctor() throws Exception {
        ActivityController<EvrinixInquiryAVActivity> ctl = v.call();
        Activity av = ctl.get();
        String room = String.valueOf(server.lastInquiryId());
        // Lets the waiting text and the ring tone be set.
        v.pump(() -> false, 300);
        assertTrue(AppRunner.texts(av).contains("正在等待医生接诊,请稍后……"));
        assertEquals("video_calling.mp3", v.ring);
        JSONObject enter = v.sent(0);
        String me = TIMManager.getInstance().getLoginUser();
        assertEquals("enter_room doctor_101 " + me + " " + room, enter.getString("type") + " " + enter.getString("to") + " "
                + enter.getJSONObject("data").getString("identifier") + " " + enter.getJSONObject("data").getString("roomID"));
        // Until the doctor joins, the room holds only the patient.
        assertEquals(Collections.singletonList(me), AVRoom.membersOf(room));

        v.doctorJoins(room);
        assertTrue(v.pump(() -> shown(av, R.id.qav_bottom_bar_video), 1000));
        assertFalse(shown(av, R.id.qav_bottom_bar_call) || shown(av, R.id.av_call_tips));
        assertTrue(v.pump(() -> shown(av, R.id.av_count_time), 1500));
        // Shortly after joining, the timer reads 00:0 followed by one digit.
        assertTrue(((TextView) av.findViewById(R.id.av_count_time)).getText().toString().matches("00:0\\d"));
        assertNull(v.ring);
        AVVideoCtrl camera = control().getAVContext().getVideoCtrl();
        assertTrue(v.pump(() -> control().getAVContext().getAudioCtrl().isMicEnabled(), 500));
        assertTrue(camera.isCameraEnabled());
        assertEquals(AVVideoCtrl.FRONT_CAMERA, camera.getCamera());
        AppRunner.click(av, "切换摄像头");
        assertTrue(v.pump(() -> camera.getCamera() == AVVideoCtrl.BACK_CAMERA, 500));

        AppRunner.click(av, "挂断");
        assertEquals(HomeSildMenuActivity.class.getName(), closed(ctl));
        // Hanging up sends video_cancel to the doctor and leaves the room, which leaves the doctor
        // alone in it.
        assertEquals("video_cancel doctor_101", v.sent(0).getString("type") + " " + v.sent(0).getString("to"));
        assertEquals(Collections.singletonList("doctor_101"), AVRoom.membersOf(room));
        assertFalse(camera.isCameraEnabled());
        // calling appears because the doctor had joined before the hang-up.
        assertEquals("start calling close", statistics(room));
    }

    @Test
    public void noDoctorIn30sShowsBusyAndHangingUpWhileWaiting() throws Exception {
        ActivityController<EvrinixInquiryAVActivity> ctl = v.call();
        Activity av = ctl.get();
        String room = String.valueOf(server.lastInquiryId());
        v.deliver();
        // idleFor advances the main looper's clock; at 29 s the screen is still waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(AppRunner.texts(av).contains("正在等待医生接诊"));
        // The thirtieth second crosses the limit, and deliver then passes on any messages it
        // caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.deliver();
        assertTrue(AppRunner.texts(av).contains("医生正忙，您可以选择继续等待\n或者挂断后等待医生回电..."));
        assertEquals("video_busy.mp3", v.ring);

        AppRunner.click(av, "挂断");
        assertEquals(HomeSildMenuActivity.class.getName(), closed(ctl));
        assertNull(v.ring);
        assertEquals("video_cancel", v.sent(0).getString("type"));
        // The doctor never joined and the patient left, so the room is empty.
        assertTrue(AVRoom.membersOf(room).isEmpty());
        // There is no calling entry because the call never connected.
        assertEquals("start close", statistics(room));
    }

    /** A fresh user at Home, logged in to IM; the doctor sends enter_room for the user's video inquiry; the app's ask. */
    JSONObject doctorCalls() throws Exception {
        AppRunner.newUser();
        // The new user's patient id feeds the inquiry submitted next.
        String patient = AppRunner.post("app/v2/add_patient", "name", "李四", "sex", "F", "birthday", "1980-02-02",
                "card_num", "110101198002021234").getJSONObject("data").getString("patient_id");
        JSONObject x = AppRunner.post("inquery/v3/submit_inquery", "service_type", "V", "patient_id", patient, "department_id", "1",
                "self_desc", "复诊").getJSONObject("data");
        // The reply carries the room id and the videoID that the doctor's enter_room must echo.
        String room = x.getString("inquery_id"), video = x.getJSONObject("videoData").getJSONObject("data").getString("videoID");
        AppRunner.launch();
        // The launch has to finish the IM log-in before any peer message can arrive.
        assertTrue(v.pump(() -> TIMManager.getInstance().getLoginUser() != null, 5000));
        // The doctor is placed in the room before the enter_room message, as an answer with
        // isInRoom 1 will claim.
        AVRoom.join(room, "doctor_101");
        // Counting the messages sent so far lets the wait below notice the app's reply.
        int n = v.sentCount();
        v.peer("doctor_101", "enter_room", "identifier", "doctor_101", "roomID", room, "videoID", video, "name", "李明");
        assertTrue(v.pump(() -> v.sentCount() > n, 1000));
        JSONObject ask = v.sent(0);
        assertEquals("ask doctor_101 " + room, ask.getString("type") + " " + ask.getString("to") + " " + ask.getJSONObject("data").getString("roomID"));
        // The ask data holds the roomID, videoID and timestamp that answer echoes back.
        return ask.getJSONObject("data");
    }

    void answer(String from, JSONObject ask, String inRoom, String timestamp) {
        // Every value goes out as a string, so inRoom is "1" or "0" and the timestamp is compared
        // as text.
        v.peer(from, "answer", "identifier", from, "roomID", ask.getString("roomID"), "videoID", ask.getString("videoID"),
                "isInRoom", inRoom, "timestamp", timestamp);
    }

    @Test
    public void doctorCallsThePatient() throws Exception {
        JSONObject ask = doctorCalls();
        String room = ask.getString("roomID");
        // The asked doctor, isInRoom 1 and the ask's own timestamp make an answer that opens the
        // screen.
        answer("doctor_101", ask, "1", ask.getString("timestamp"));
        ActivityController<EvrinixInquiryAVActivity> ctl = v.screen();
        Activity av = ctl.get();
        v.deliver();
        assertEquals("video_receiving.mp3", v.ring);
        // The incoming screen shows the request with reject and accept buttons.
        assertTrue(AppRunner.texts(av).contains("1诊医生请求与您视频问诊……\n拒绝\n接听"));

        AppRunner.click(av, "接听");
        assertTrue(v.pump(() -> shown(av, R.id.qav_bottom_bar_video), 1000));
        assertFalse(shown(av, R.id.qav_bottom_bar_receive));
        assertNull(v.ring);
        // Accepting sends video_receiver to the doctor and joins the room, which then holds two
        // members.
        assertEquals("video_receiver doctor_101", v.sent(0).getString("type") + " " + v.sent(0).getString("to"));
        assertEquals(2, AVRoom.membersOf(room).size());

        // The doctor's cancel must finish the screen and take the patient out of the room.
        v.peer("doctor_101", "video_cancel", "identifier", "doctor_101", "roomID", room);
        assertTrue(v.pump(av::isFinishing, 1000));
        assertEquals(HomeSildMenuActivity.class.getName(), closed(ctl));
        assertEquals(Collections.singletonList("doctor_101"), AVRoom.membersOf(room));
        assertEquals("start calling close", statistics(room));
    }

    @Test
    public void messagesTheCallAcceptsInEachState() throws Exception {
        JSONObject ask = doctorCalls();
        String room = ask.getString("roomID");
        int n = v.sentCount();
        // before the room: an answer needs isInRoom 1, the ask's timestamp and the asked doctor
        answer("doctor_101", ask, "1", "1");
        answer("doctor_102", ask, "1", ask.getString("timestamp"));
        answer("doctor_101", ask, "0", ask.getString("timestamp"));
        v.peer("doctor_101", "video_cancel", "identifier", "doctor_101", "roomID", room);
        v.pump(() -> false, 500);
        // None of them entered a room, started a screen or sent a reply.
        assertNull(control().getRoom());
        assertNull(shadowOf(v.app).getNextStartedActivity());
        assertEquals(n, v.sentCount());

        // The valid answer opens the screen for the room.
        answer("doctor_101", ask, "1", ask.getString("timestamp"));
        ActivityController<EvrinixInquiryAVActivity> ctl = v.screen();
        // in the room: another doctor's call, cancel or ask is not taken up
        v.peer("doctor_102", "video", "identifier", "doctor_102", "roomID", "999", "videoID", "v999", "toIdentifier", "doctor_102");
        v.peer("doctor_102", "video_cancel", "identifier", "doctor_102", "roomID", "999");
        v.peer("doctor_102", "ask", "identifier", "doctor_102", "roomID", room, "timestamp", "5");
        v.pump(() -> false, 500);
        assertEquals(room, control().getRoom().getRoomId());
        // The app never joined room 999.
        assertTrue(AVRoom.membersOf("999").isEmpty());
        assertFalse(ctl.get().isFinishing());
        assertEquals(n, v.sentCount());

        // Rejecting while the call is incoming closes the screen with a cancel to the calling
        // doctor; no calling entry is logged.
        AppRunner.click(ctl.get(), "拒绝");
        assertEquals(HomeSildMenuActivity.class.getName(), closed(ctl));
        assertEquals("video_cancel doctor_101", v.sent(0).getString("type") + " " + v.sent(0).getString("to"));
        assertEquals("start close", statistics(room));
    }

    TIMMessage message(String text) {
        TIMCustomElem e = new TIMCustomElem();
        // The element's bytes use the platform default charset.
        e.setData(text.getBytes());
        TIMMessage m = new TIMMessage();
        m.addElement(e);
        return m;
    }

    @Test
    public void aFailedSendIsTriedThreeTimes() throws Exception {
        AppRunner.signIn("13800000000", "123456");
        AVManager.getInstance().startTencentService();
        assertTrue(v.pump(() -> TIMManager.getInstance().getLoginUser() != null, 5000));
        // Lets CoreService start after the IM log-in.
        v.pump(() -> false, 300);
        // v.running maps service class names to the instances started.
        CoreService core = (CoreService) v.running.get(CoreService.class.getName());
        TIMManager im = TIMManager.getInstance();
        String me = im.getLoginUser();
        // offline: the send fails, and fails again; back online the third try goes out
        im.logout();
        TIMMessage first = message("first");
        core.sendMessage("doctor_101", first);
        // One main-looper task runs while offline before the log-in comes back.
        shadowOf(Looper.getMainLooper()).runOneTask();
        im.login(me);
        shadowOf(Looper.getMainLooper()).idle();
        // The outbox holds messages that went out.
        assertTrue(im.getOutbox().contains(first));
        // three failures: given up
        im.logout();
        TIMMessage second = message("second");
        core.sendMessage("doctor_101", second);
        // Five main-looper tasks run while still offline; the assertion below requires that the
        // tries are used up before the log-in returns.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        im.login(me);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(im.getOutbox().contains(second));
    }
}
