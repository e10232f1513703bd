/*
 * Checks the start-up ad. A first start goes to Login while the ad image named by the server
 * downloads into the image cache. Later starts show AdActivity, which moves on by Skip, by its
 * timer or, when the image is tapped, by opening the ad page in a web view. Each start goes
 * through SplashTest.start, which grants permissions and waits for the next screen.
 */
package com.evrinix.familydoctor.start;

import android.app.Activity;
import android.content.Intent;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.constant.Strs;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.WebViewActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.AppRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the ad the server names is cached on one start and shown on the next; Skip, the 2 s timer or a tap go on. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @Test
    public void cachedAdShowsAdScreenThatGoesOnBySkipTimerOrTap() {
        AppRunner.server();
        // Starts here are expected not to stop at the guide screen.
        SharedPreferencesUtils.guideLogic();
        // No ad is cached yet, so this start goes straight to Login and caches the image on the
        // way.
        assertTrue(SplashTest.start() instanceof LoginActivity);
        // The cache file name is the one this start is expected to write.
        assertTrue(AppRunner.idleUntil(() -> new File(Strs.IMAGE_CACHE_DIR + "3adimage.png").exists(), 5000));
        Activity ad = SplashTest.start();
        assertTrue(ad instanceof AdActivity);
        assertTrue(ad.findViewById(R.id.skip_btn).performClick());
        assertTrue(AppRunner.next(500) instanceof LoginActivity);

        AppRunner.signIn("13800000000", "123456");
        assertTrue(SplashTest.start() instanceof AdActivity);
        // The long wait lets the ad's own timer move on to Home without any tap.
        assertTrue(AppRunner.next(20000) instanceof HomeSildMenuActivity);

        assertTrue(SplashTest.start().findViewById(R.id.ad_imageview).performClick());
        // The tap starts an intent for WebViewActivity with the ad's URL.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppRunner.server().base() + "h5/ad/3.html", web.getStringExtra("url"));
    }
}
