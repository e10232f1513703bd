/*
 * Robolectric tests of the push message handling. push builds the broadcast for action 10001,
 * carrying a task id, message id "m1" and an optional payload as UTF-8 bytes, then returns
 * whatever activity starts within a second. The tests check three things: the PushManager feedback
 * entry task,m1,90001; which screen each pageCode opens; and, through back, that leaving that
 * screen starts Home. back first empties the queue of started intents, so the class it returns is
 * the one started by the back press alone.
 */
package com.evrinix.familydoctor.push;

import android.app.Activity;
import android.content.Intent;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;
import com.evrinix.familydoctor.account.records.ConsultRecordsDetailActivity;
import com.evrinix.familydoctor.companyserver.ServeListActivity;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.mine.MyCouponListActivity;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 34: the push service's message (action 10001) is acknowledged and opens the page its payload names; back leads Home. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Compared with the class name in the component of the intent that back reads.
     */
    static final String HOME = HomeSildMenuActivity.class.getName();

    @Before
    public void setUp() {
        AppRunner.server();
    }

    /** The push service broadcasting a message with this task id and payload (null: none); the screen it opens, or null. */
    static Activity push(String taskId, String payload) {
        // The message id is fixed at "m1", so acknowledgements differ only by task id.
        Intent i = new Intent("com.igexin.sdk.action.PUSH").putExtra("action", 10001).putExtra("taskid", taskId).putExtra("messageid", "m1");
        // The payload goes in as bytes, not as a string.
        if (payload != null) i.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        // Null when nothing starts within 1000 ms, which the unknown-page and bad-payload cases
        // rely on.
        return AppRunner.next(1000);
    }

    /** Back on page: the name of the screen it then starts. */
    static String back(Activity page) {
        // Drains every intent already started, so the next read holds only what the back press
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        page.onBackPressed();
        assertTrue(page.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void messageIsAcknowledgedAndOpensRecordsWithBackHome() {
        AppRunner.newUser();
        // nanoTime makes the task id unique, so the feedback check below can only match this
        // test's acknowledgement.
        String task = "t" + System.nanoTime();
        Activity page = push(task, "{\"pageCode\":\"1\"}");
        assertTrue(PushManager.getFeedback().contains(task + ",m1,90001"));
        assertEquals(ConsultRecordsActivity.class, page.getClass());
        assertEquals(HOME, back(page));
    }

    @Test
    public void pageCodesOpenServicesCouponsAndRecordDetail() {
        AppRunner.newUser();
        // A finished inquiry with a patient and a doctor is set up so that pageCode 4 has a record
        // detail to open.
        String pid = AppRunner.post("app/v2/add_patient", "name", "张三", "sex", "M", "birthday", "1990-01-01").getJSONObject("data").getString("patient_id");
        int id = AppRunner.post("inquery/v3/submit_inquery", "service_type", "M", "patient_id", pid, "self_desc", "推送的问诊", "photos", "",
                "department_id", "1").getJSONObject("data").getIntValue("inquery_id");
        AppRunner.server().acceptInquiry(id, "101");
        AppRunner.server().finishInquiry(id);
        Activity page = push("t2", "{\"pageCode\":\"2\"}");
        assertEquals(ServeListActivity.class, page.getClass());
        assertEquals(HOME, back(page));
        page = push("t3", "{\"pageCode\":\"3\"}");
        assertEquals(MyCouponListActivity.class, page.getClass());
        assertEquals(HOME, back(page));
        // The inquiry id is sent as a JSON string and the recipe id as empty.
        Activity detail = push("t4", "{\"pageCode\":\"4\",\"inqueryId\":\"" + id + "\",\"recipeId\":\"\"}");
        assertEquals(ConsultRecordsDetailActivity.class, detail.getClass());
        // The detail loads its data after opening, so the text is polled for up to 5 s.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(detail).contains("推送的问诊"), 5000));
        assertTrue(detail.findViewById(R.id.records_medicine_advice).isShown());
        assertTrue(AppRunner.texts(detail).contains("遵医嘱按时服药。\n布洛芬缓释胶囊"));
        assertEquals(HOME, back(detail));

        // An unknown pageCode and a payload that is not JSON both start nothing, while a message
        // with no payload opens Home.
        assertNull(push("t5", "{\"pageCode\":\"9\"}"));
        assertNull(push("t6", "not json"));
        assertEquals(HomeSildMenuActivity.class, push("t7", null).getClass());
    }

    @Test
    public void loggedOutUserGetsLogin() {
        // No account is created here, so the record page asked for gives way to login, and the
        // message is still acknowledged.
        Activity page = push("t8", "{\"pageCode\":\"1\"}");
        assertEquals(LoginActivity.class, page.getClass());
        assertTrue(PushManager.getFeedback().contains("t8,m1,90001"));
    }
}
