/*
 * Builds the two test screens directly. The first shows a doctor's details from data bundled with
 * the app, which is checked by comparing the server's requests before and after. The second
 * forwards straight to the web page screen showing the coupon page.
 */
package com.evrinix.familydoctor.oldscreens;

import android.app.Activity;

import com.evrinix.familydoctor.apptest.MyTestActivity;
import com.evrinix.familydoctor.apptest.TestActivity;
import com.evrinix.familydoctor.home.HomeConfigH5Activity;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 36: the test screens, started directly. */
@RunWith(RobolectricTestRunner.class)
public class AppTestScreensTest {
    @Before
    public void setUp() {
        AppRunner.server();
    }

    @Test
    public void myTestShowsTheDoctorOfTheBundledFileWithoutAsking() {
        AppRunner.signIn("13800000000", "123456");
        // Counts the requests made so far; only those after this mark are searched below, so
        // sign-in traffic is not counted.
        int asked = AppRunner.server().requests().size();
        Activity a = Robolectric.buildActivity(MyTestActivity.class).setup().get();
        assertTrue(AppRunner.click(a, "查看医生详情"));
        Activity d = AppRunner.next(1000);
        assertTrue(d instanceof DoctorDetailActivity);
        String texts = AppRunner.texts(d);
        // Each value must end a line of the screen's text, so it matches a whole text view and not
        // part of a longer one.
        for (String s : new String[]{"李明", "内科", "主任医师", "市第一人民医院", "从事内科临床工作二十余年。"}) assertTrue(texts, texts.contains(s + "\n"));
        // A short wait lets any late doctor fetch arrive before the request list is checked.
        AppRunner.idleUntil(() -> false, 300);
        assertFalse(AppRunner.server().requests().subList(asked, AppRunner.server().requests().size()).contains("api/doctor/v2/doctor_info"));
    }

    @Test
    public void testScreenOpensTheCouponPage() {
        Robolectric.buildActivity(TestActivity.class).setup();
        Activity h5 = AppRunner.next(1000);
        assertTrue(h5 instanceof HomeConfigH5Activity);
        assertTrue(AppRunner.texts(h5).contains("优惠券\n"));
    }
}
