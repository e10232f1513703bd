package com.evrinix.familydoctor.records;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.ConsultRecordsActivity;

import org.robolectric.Robolectric;

import standin.AppRunner;

/** Fresh accounts and inquiries at the stand-in, and the records screen's rows, for the records tests. */
class Records {
    /** A new account, signed in, with these activity codes redeemed (their coupons in this order). */
    static void newUser(String... couponCodes) {
        AppRunner.newUser();
        for (String c : couponCodes) AppRunner.post("app/add_ticket", "activity_code", c);
    }

    /** Asks for a phone inquiry for a new patient, as the inquiry form does; its id. */
    static int ask(String desc, String photos) {
        String pid = AppRunner.post("app/v2/add_patient", "name", "张三", "sex", "M", "birthday", "1990-01-01").getJSONObject("data").getString("patient_id");
        return AppRunner.post("inquery/v3/submit_inquery", "service_type", "M", "patient_id", pid, "self_desc", desc, "photos", photos,
                "department_id", "7").getJSONObject("data").getIntValue("inquery_id");
    }

    /** The records screen: from the start (Home, drawer row "问诊记录") or, for branch tests, started directly. */
    static Activity openRecords(boolean fromStart) {
        Activity records;
        if (fromStart) {
            if (!AppRunner.click(AppRunner.launch(), "问诊记录")) throw new AssertionError("no records row on Home");
            records = AppRunner.next(1000);
        } else {
            records = Robolectric.buildActivity(ConsultRecordsActivity.class).setup().get();
        }
        if (!(records instanceof ConsultRecordsActivity)) throw new AssertionError("not records: " + records);
        return records;
    }

    /** Row i of the records list once shown. */
    static View row(Activity records, int i) {
        ListView lv = records.findViewById(R.id.lv_consult_records);
        AppRunner.idleUntil(() -> lv.getChildCount() > i, 3000);
        return lv.getChildAt(i);
    }

    /** Status, description, doctor, prescription tag, rate button of a row as shown, '|' after each. */
    static String texts(View row) {
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.tv_status_desc, R.id.tv_symptom, R.id.tv_doctor_name, R.id.tv_chufang, R.id.tv_do_comment}) {
            TextView t = row.findViewById(id);
            if (t.isShown()) b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    /** Taps a row. */
    static void tap(Activity records, int i) {
        row(records, i).findViewById(R.id.ll_change).performClick();
    }
}
