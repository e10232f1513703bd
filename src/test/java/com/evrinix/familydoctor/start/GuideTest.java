/*
 * Checks the first-run guide. The start button stays hidden until the pager reaches its last page.
 * Pressing it goes to Login and records one start. The next start, with no ad cached, skips the
 * guide.
 */
package com.evrinix.familydoctor.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppRunner;

import static org.junit.Assert.*;

/** Job 2: a first run shows the guide; its last page's button marks it seen and goes on to Login; the next start skips it. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @Test
    public void firstRunShowsGuideOnceThenLogin() {
        AppRunner.server();
        Activity guide = SplashTest.start();
        assertTrue(guide instanceof GuideActivity);
        View go = guide.findViewById(R.id.guide_start);
        // The button must be hidden on the first page so the user pages through.
        assertNotEquals(View.VISIBLE, go.getVisibility());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        // The adapter's count minus one is the last page's index.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertTrue(go.performClick());
        assertTrue(AppRunner.next(1000) instanceof LoginActivity);
        assertEquals(1, SharedPreferencesUtils.getStartNumCount(RuntimeEnvironment.getApplication()));
        // Clearing the ad data keeps the next start from stopping at an ad screen, so it has to
        // land on Login.
        SharedPreferencesUtils.saveAdDataJson("");
        assertTrue(SplashTest.start() instanceof LoginActivity);
    }
}
