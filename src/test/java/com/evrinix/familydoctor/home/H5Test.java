package com.evrinix.familydoctor.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.RegisterActivity;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.companyserver.ActivatedServerActivity;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.doctor.H5DoctorActivity;
import com.evrinix.familydoctor.locationbaidu.LocationBean;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5Test {
    /**
     * Robolectric's shadow of this application queues every started activity, and
     * getNextStartedActivity removes them one at a time in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Calls the page's EvriNixJSBridge as its script would. */
    public static Object js(Activity page, String method, String... args) throws Exception {
        // Robolectric's ShadowWebView keeps each object passed to addJavascriptInterface under its
        // name. This fetches the one registered as EvriNixJSBridge, so it throws when the page
        // never added one.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("EvriNixJSBridge");
        // The lookup needs a method with exactly args.length String parameters; js(page,
        // "getLocation") with no args finds a method that takes none.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Lets invoke reach the method even when the bridge's class is not public.
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    static Activity page(String title, String url) {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("title", title).putExtra("url", url)).setup().get();
    }

    private String started() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Null means nothing was started since the last poll, which the route tests use to assert
        // that a route opened no screen.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void h5PageLoadsFromItsExtrasAndAnswersTheBridge() throws Exception {
        // base is the server's root URL, and page URLs are compared as base plus their path.
        String base = AppRunner.server().base();
        AppRunner.signIn("13800000000", "123456");
        Activity home = AppRunner.launch();
        AppRunner.idleUntil(() -> AppRunner.texts(home).contains("健康商城"), 5000);
        home.findViewById(R.id.image_activity).performClick();
        Activity page = AppRunner.next(1000);
        // The activity image on Home must open HomeConfigH5Activity at base + h5/activity/1.html,
        // titled 活动 and with a head background of 0xFFE8465A.
        assertTrue(page instanceof HomeConfigH5Activity);
        assertEquals(base + "h5/activity/1.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("活动", ((TextView) page.findViewById(R.id.headbar_title)).getText().toString());
        assertEquals(0xFFE8465A, ((ColorDrawable) page.findViewById(R.id.head_layout).getBackground()).getColor());

        // The access_token the bridge hands to script must equal the one stored in the user JSON
        // under data.
        String token = JSON.parseObject(SharedPreferencesUtils.getUserinfoJson(app)).getJSONObject("data").getString("access_token");
        assertEquals(token, JSON.parseObject((String) js(page, "getParamters")).getString("access_token"));
        LocationBean loc = LocationBean.getInstance();
        String province = loc.getProvince(), city = loc.getCity();
        // LocationBean is a shared instance, so province and city are saved first and put back in
        // finally, keeping later tests unaffected.
        try {
            loc.setCity(null);
            // With a null city the bridge answers an empty JSON object. With both values set, the
            // keys are city and provice as spelled, compared as parsed objects so key order does
            // not matter.
            assertEquals("{}", js(page, "getLocation"));
            loc.setProvince("广东省");
            loc.setCity("广州市");
            assertEquals(JSON.parseObject("{city:'广州市',provice:'广东省'}"), JSON.parseObject((String) js(page, "getLocation")));
        } finally {
            loc.setProvince(province);
            loc.setCity(city);
        }
        js(page, "toast", "已复制链接");
        // The condition is never true, so the call only lets its 100 ms pass while the toast
        // posted by the bridge shows.
        AppRunner.idleUntil(() -> false, 100);
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());

        // doctor_detail starts DoctorDetailActivity with the doctorId from the data. The page is
        // then sent a javascript: URL that calls window.nativeCallBack with the callId c7 as its
        // first argument.
        js(page, "enterNativeWithData", "yzapp://doctor_detail/", "{callId:'c7',doctorId:'101'}");
        AppRunner.idleUntil(() -> false, 100);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DoctorDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("doctorId"));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("javascript:window.nativeCallBack(\"c7\""));

        // the agreement page as the register screen opens it
        Activity agreement = page("用户协议", base + "h5/agreement/index.html");
        assertEquals(base + "h5/agreement/index.html", shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.headbar_title)).getText().toString());
        // logged out (as on a start with no stored user): a route goes to Login and the page closes
        SharedPreferencesUtils.clearSharedPreferences(app);
        GlobalParameters.getInstance().setmUserBean(null);
        js(agreement, "enterNativeWithData", "yzapp://inquery_records/", "{callId:'c8'}");
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void routesOpenTheirNativeScreens() throws Exception {
        String base = AppRunner.server().base();
        AppRunner.signIn("13800000000", "123456");
        Activity page = page("", base + "h5/mall/index.html");
        // phone_inquery opens MyInquiryActivity with InquiryKey M and copies doctorId into
        // doctor_id. video_inquery sets V and, with no doctorId in its data, leaves doctor_id
        // absent.
        js(page, "enterNativeWithData", "yzapp://phone_inquery/", "{callId:'1',doctorId:'101'}");
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MyInquiryActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("M", i.getStringExtra("InquiryKey"));
        assertEquals("101", i.getStringExtra("doctor_id"));
        js(page, "enterNativeWithData", "yzapp://video_inquery/", "{callId:'2'}");
        i = shadowOf(app).getNextStartedActivity();
        assertEquals("V", i.getStringExtra("InquiryKey"));
        assertNull(i.getStringExtra("doctor_id"));
        // Each pair is a route and the class name it must start, with null for an unknown route
        // that starts nothing. The route is the assertion message, so a failure names it.
        String[][] routes = {{"yzapp://health_info_list/", InfoListActivity.class.getName()},
                {"yzapp://mine_service/", ActivatedServerActivity.class.getName()},
                {"yzapp://inquery_doctor/", H5DoctorActivity.class.getName()},
                {"yzapp://home/", HomeSildMenuActivity.class.getName()}, {"yzapp://no_such_page/", null}};
        for (String[] r : routes) {
            js(page, "enterNativeWithData", r[0], "{callId:'3'}");
            assertEquals(r[0], r[1], started());
        }
        // An empty data string makes even a known route start nothing.
        js(page, "enterNativeWithData", "yzapp://health_info_list/", "");
        assertNull(started());
        // register: signs out first
        js(page, "enterNativeWithData", "yzapp://user_register/", "{callId:'4'}");
        assertEquals(RegisterActivity.class.getName(), started());
        assertEquals("", SharedPreferencesUtils.getUserinfoJson(app));
        assertTrue(page.isFinishing());
    }
}
