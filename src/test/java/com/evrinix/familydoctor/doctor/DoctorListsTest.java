/*
 * Checks two doctor lists: private doctors, filtered by the province the app locates, and inquiry
 * doctors, opened when an H5 page calls the JS bridge with the inquery_doctor route. For the first
 * test, BeijingGeocoder shadows Geocoder so that any fix maps to one province; the test grants the
 * location permission and injects a GPS fix before launching Home. tearDown clears the province
 * and city on the LocationBean singleton, which would otherwise carry over into later tests. Both
 * tests run signed in.
 */
package com.evrinix.familydoctor.doctor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.locationbaidu.LocationBean;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: private doctors of the user's province (Home "more"), inquiry doctors (yzapp://inquery_doctor/ from an H5 page). */
@RunWith(RobolectricTestRunner.class)
public class DoctorListsTest {
    /** The device's geocoder: every fix is in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        /**
         * Reports a geocoder as present so the app's reverse-geocoding path runs under
         * Robolectric.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and the maximum, returning one address whose province and city
         * are both the same city.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("北京市");
            a.setLocality("北京市");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() {
        AppRunner.server();
        AppRunner.signIn("13800000000", "123456");
    }

    @After
    public void tearDown() {
        // the located province outlives the test in the app's static bean
        LocationBean.getInstance().setProvince("");
        LocationBean.getInstance().setCity("");
    }

    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void privateDoctorsOfTheProvince() {
        Context app = RuntimeEnvironment.getApplication();
        // Permission, provider and fix are all set before Home launches, so the app has a GPS
        // location to geocode.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        Activity home = AppRunner.launch();
        // The list is only opened once the located province is stored, since the private doctors
        // shown depend on it.
        assertTrue(AppRunner.idleUntil(() -> "北京市".equals(LocationBean.getInstance().getProvince()), 10000));
        home.findViewById(R.id.btn_more).performClick();
        Activity list = AppRunner.next(2000);
        assertEquals(PrivateDoctorActivity.class, list.getClass());
        ListView lv = list.findViewById(R.id.listview);
        assertTrue(AppRunner.idleUntil(() -> lv.getAdapter().getCount() > 0, 10000));
        String t = AppRunner.texts(list);
        // Only doctors of the located province appear; two doctors from elsewhere must be absent.
        assertTrue(t, t.contains("私人医生\n") && t.contains("赵丽\n") && !t.contains("李明\n") && !t.contains("陈刚\n"));
        AppRunner.clickRow(lv, "赵丽");
        Activity d = AppRunner.next(2000);
        // The tapped row's doctor id reaches the detail under the doctorId extra.
        assertEquals("104", d.getIntent().getStringExtra("doctorId"));
    }

    @Test
    public void inquiryDoctorsFromTheH5Route() throws Exception {
        Activity home = AppRunner.launch();
        home.findViewById(R.id.image_order).performClick();
        Activity page = AppRunner.next(2000);
        // the page's script calls the bridge
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("EvriNixJSBridge");
        Method m = bridge.getClass().getMethod("enterNativeWithData", String.class, String.class);
        // setAccessible lets the reflective call go through even if the bridge's class is not
        // public.
        m.setAccessible(true);
        m.invoke(bridge, "yzapp://inquery_doctor/", "{\"callId\":\"1\"}");
        Activity list = AppRunner.next(2000);
        assertEquals(H5DoctorActivity.class, list.getClass());
        ListView lv = list.findViewById(R.id.listview);
        assertTrue(AppRunner.idleUntil(() -> lv.getAdapter().getCount() > 0, 10000));
        String t = AppRunner.texts(list);
        // video doctors online now only
        assertTrue(t, t.contains("问诊医生\n") && t.contains("李明\n") && t.contains("陈刚\n") && !t.contains("王芳\n") && !t.contains("赵丽\n"));
        AppRunner.clickRow(lv, "陈刚");
        Activity d = AppRunner.next(2000);
        assertEquals(DoctorDetailActivity.class, d.getClass());
        // The detail loads asynchronously, so the test waits for the second doctor's department to
        // appear.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(d).contains("外科\n"), 10000));
    }
}
