package com.evrinix.familydoctor;

import android.app.Activity;
import com.evrinix.familydoctor.start.GuideActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void guide() {
        Activity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.guide_pager));
    }
}
