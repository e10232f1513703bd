/*
 * A Robolectric test of the finished-record detail screen. It checks the shown doctor,
 * description, diagnosis, advice, medicines, prescription link and creation time. The photo slots
 * shown match the two uploaded paths, and thumbnails are requested from StandInServer. Taps then
 * open the doctor page, a medicine web page with the stored pharmacy cookie, and the prescription
 * web page. find walks the view tree to get each page's WebView, so the last loaded URL can be
 * checked.
 */
package com.evrinix.familydoctor.records;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.ConsultRecordsDetailActivity;
import com.evrinix.familydoctor.account.records.YaoWangH5Activity;
import com.evrinix.familydoctor.home.HomeConfigH5Activity;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailTest {
    @Test
    public void finishedRecordShowsItsDetailAndOpensDoctorMedicineAndPrescription() {
        StandInServer server = AppRunner.server();
        Records.newUser();
        // Two comma-separated photo paths: the second photo view shows and the third stays hidden.
        int id = Records.ask("发热两天", "upload/hc/1.jpg,upload/hc/2.jpg");
        server.acceptInquiry(id, "101");
        // The medicine codes M001 and M002 are shown by name as 布洛芬缓释胶囊 and 阿莫西林胶囊.
        server.finishInquiry(id, "上呼吸道感染", "多饮水", "饭后服用", "M001", "M002");
        Activity records = Records.openRecords(true);
        Records.tap(records, 0);
        Activity detail = AppRunner.next(3000);
        assertTrue(detail instanceof ConsultRecordsDetailActivity);
        String t = AppRunner.texts(detail);
        for (String s : new String[]{"问诊医生：李明\n评分：4.8分\n", "发热两天", "上呼吸道感染", "多饮水", "饭后服用\n布洛芬缓释胶囊\n阿莫西林胶囊", "查看处方", server.inquiry(id).getString("create_time")}) {
            assertTrue(s + " in " + t, t.contains(s));
        }
        assertTrue(detail.findViewById(R.id.records_pohoto_two).isShown());
        assertFalse(detail.findViewById(R.id.records_pohoto_three).isShown());
        // The thumbnail request adds an img/ prefix and an @!100x100 suffix to the stored path.
        assertTrue(AppRunner.idleUntil(() -> server.requests().contains("img/upload/hc/2.jpg@!100x100"), 3000));

        assertTrue(AppRunner.click(detail, "问诊医生：李明"));
        Activity doctor = AppRunner.next(3000);
        assertTrue(doctor instanceof DoctorDetailActivity);
        assertTrue(AppRunner.texts(doctor).contains("李明"));

        String cookie = AppRunner.post("user/v2/yw_user_info_cookie").getJSONObject("data").getString("cookie");
        // Waits until the detail screen has saved the same cookie the server hands out, so the
        // medicine tap below passes it on.
        AppRunner.idleUntil(() -> cookie.equals(SharedPreferencesUtils.getYaoUserinfoJson(detail)), 3000);
        assertTrue(AppRunner.click(detail, "布洛芬缓释胶囊"));
        Activity medicine = AppRunner.next(1000);
        assertTrue(medicine instanceof YaoWangH5Activity);
        assertEquals(cookie, medicine.getIntent().getStringExtra("yao_cookie"));
        // The cookie is also set on the pharmacy host as UserInfo=value for the web page.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie("http://pharmacy.example/")).contains("UserInfo=" + cookie));
        WebView web = (WebView) find(medicine.getWindow().getDecorView(), WebView.class);
        // The first medicine code M001 maps to h5/medicine/M001.html under the server base.
        assertEquals(server.base() + "h5/medicine/M001.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(AppRunner.click(detail, "查看处方"));
        Activity recipe = AppRunner.next(1000);
        assertTrue(recipe instanceof HomeConfigH5Activity);
        web = (WebView) find(recipe.getWindow().getDecorView(), WebView.class);
        // The prescription page is named by 90000 plus the inquiry id, so inquiry 7 loads
        // h5/prescription/90007.html.
        assertEquals(server.base() + "h5/prescription/" + (90000 + id) + ".html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * instance of c, or null if none matches.
     */
    static android.view.View find(android.view.View v, Class<?> c) {
        if (c.isInstance(v)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }
}
