// Stand-in for GeTui's com.igexin.sdk.PushManager (push SDK, not served by any registry): keeps a client id made
// once per install and the push on/off switch in preferences, and records the feedback receipts it is sent.
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "igexin_push";
    private static final PushManager INSTANCE = new PushManager();
    private static final List<String> FEEDBACK = new ArrayList<String>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains("clientid")) {
            sp.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    /** "" until initialize has run once on this install. */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", "");
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("push_on", true);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("push_on", true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("push_on", false).commit();
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        synchronized (FEEDBACK) {
            FEEDBACK.add(taskid + "," + messageid + "," + actionid);
        }
        return true;
    }

    /** Receipts sent so far, each "taskid,messageid,actionid" (for a run or test). */
    public static List<String> getFeedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<String>(FEEDBACK);
        }
    }
}
