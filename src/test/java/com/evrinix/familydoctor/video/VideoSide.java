package com.evrinix.familydoctor.video;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.yizhenvideo.activity.EvrinixInquiryAVActivity;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.av.sdk.AVRoom;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both ends of a video inquiry in a test: the app's services run as the system runs what startService asks for,
 * the doctor's app talks over the IM and AV stand-ins.
 */
class VideoSide {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, Service> running = new HashMap<>();
    /** The sound the ring service was last told to play; null once told to stop. */
    String ring;

    /** A fresh process: nobody logged in to IM, no rooms, the AV manager bound to this application; camera and storage allowed. */
    VideoSide() throws Exception {
        AppRunner.server();
        TIMManager.getInstance().reset();
        AVRoom.reset();
        Constructor<AVManager> c = AVManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = AVManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Runs the started services: one instance each, created at its first start, destroyed when it stops itself. */
    void deliver() throws Exception {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = app.getPackageManager().resolveService(i, 0).serviceInfo.name;
            Service s = running.get(name);
            if (s == null) {
                running.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create().get());
            }
            ring = i.hasExtra("ring_start") ? i.getStringExtra("muisc_path") : i.hasExtra("ring_stop") ? null : ring;
            s.onStartCommand(i, 0, 1);
            if (shadowOf(s).isStoppedBySelf()) {
                s.onDestroy();
                running.remove(name);
            }
        }
    }

    /** Lets time run, running started services, until cond holds; false after ms. */
    boolean pump(Callable<Boolean> cond, long ms) {
        return AppRunner.idleUntil(() -> {
            deliver();
            return cond.call();
        }, ms);
    }

    /** Number of IM messages the app has sent. */
    int sentCount() {
        return TIMManager.getInstance().getOutbox().size();
    }

    /** The IM message the app sent back-th from last, with its receiver under "to". */
    JSONObject sent(int back) throws Exception {
        List<TIMMessage> out = TIMManager.getInstance().getOutbox();
        TIMMessage m = out.get(out.size() - 1 - back);
        return JSON.parseObject(new String(((TIMCustomElem) m.getElement(0)).getData(), "UTF-8"))
                .fluentPut("to", m.getConversation().getPeer());
    }

    /** The doctor's app sends the app a message of this type with these data fields. */
    void peer(String from, String type, String... kv) {
        JSONObject data = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            data.put(kv[i], kv[i + 1]);
        }
        TIMManager.getInstance().deliverFromPeer(from, new JSONObject().fluentPut("type", type).fluentPut("data", data)
                .toJSONString().getBytes(), "");
    }

    /** A fresh user with a real-name patient submits a video inquiry to 内科 from Home; the call screen that follows. */
    ActivityController<EvrinixInquiryAVActivity> call() throws Exception {
        AppRunner.newUser();
        AppRunner.post("app/v2/add_patient", "name", "张三", "sex", "M", "birthday", "1990-01-01", "card_num", "110101199001011234");
        AppRunner.launch().findViewById(R.id.layout_video).performClick();
        Activity form = AppRunner.next(3000);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(form).contains("内科"), 3000));
        form.findViewById(R.id.add_user_btn).performClick();
        Activity list = AppRunner.next(3000);
        // The list fragment (lv_main) is put in only when the list reply arrives.
        assertTrue(AppRunner.idleUntil(() -> list.findViewById(R.id.lv_main) != null
                && ((AdapterView<?>) list.findViewById(R.id.lv_main)).getChildCount() > 0, 5000));
        AdapterView<?> lv = list.findViewById(R.id.lv_main);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AppRunner.returnTo(form, list);
        ((EditText) form.findViewById(R.id.description_edit)).setText("头痛三天");
        AppRunner.click(form, "内科");
        form.findViewById(R.id.submit_btn).performClick();
        return screen();
    }

    /** The call screen the app starts next (within 8 s), created and resumed. */
    ActivityController<EvrinixInquiryAVActivity> screen() {
        final Intent[] call = new Intent[1];
        assertTrue(pump(() -> (call[0] = shadowOf(app).getNextStartedActivity()) != null, 8000));
        assertEquals(EvrinixInquiryAVActivity.class.getName(), call[0].getComponent().getClassName());
        return Robolectric.buildActivity(EvrinixInquiryAVActivity.class, AppRunner.parcelled(call[0])).setup();
    }

    /** Patient's call, the doctor's side: asks the app (which must answer that it is in the room), then joins. */
    void doctorJoins(String room) throws Exception {
        peer("doctor_101", "ask", "identifier", "doctor_101", "roomID", room, "videoID", "v" + room, "isInRoom", "0", "timestamp", "77");
        assertTrue(pump(() -> "answer".equals(sent(0).getString("type")), 1000));
        JSONObject answer = sent(0);
        assertEquals("doctor_101 1 77", answer.getString("to") + " " + answer.getJSONObject("data").getString("isInRoom")
                + " " + answer.getJSONObject("data").getString("timestamp"));
        AVRoom.join(room, "doctor_101");
    }
}
