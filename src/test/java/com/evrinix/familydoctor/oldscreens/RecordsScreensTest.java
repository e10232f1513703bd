/*
 * Builds the health record detail screen from an intent carrying a title and an optional record,
 * then follows it to the photo pager. A record parsed from JSON feeds the doctor fields, the
 * description tab and two photo lists. A missing record exercises the error path that closes the
 * screen.
 */
package com.evrinix.familydoctor.oldscreens;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.RecordsDetial;
import com.evrinix.familydoctor.account.records.MineRecordsDetailActivity;
import com.evrinix.familydoctor.account.records.RecordsPhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: a health record from the extras, and its photos paged. */
@RunWith(RobolectricTestRunner.class)
public class RecordsScreensTest {
    @Before
    public void setUp() {
        AppRunner.server();
    }

    /**
     * Puts the record extra only when one is given, so null builds the screen with no record extra
     * at all.
     */
    private static Activity record(RecordsDetial r) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MineRecordsDetailActivity.class).putExtra("recordsTitle", "健康档案");
        if (r != null) i.putExtra("recordsDetial", r);
        return Robolectric.buildActivity(MineRecordsDetailActivity.class, i).setup().get();
    }

    @Test
    public void recordShowsItsDoctorAndTabsThenPagesItsPhotos() {
        // fastjson reads this relaxed JSON, with single quotes and bare keys, into the record
        // bean.
        Activity a = record(JSON.parseObject("{name:'李明',professional:'主任医师',department:'内科',hospital:'市第一人民医院',doctor_face:'face/101.jpg',"
                + "self_desc:'头痛三天',consult:'注意休息',photos:'upload/hc/1.jpg',prescribe_photos:'upload/bl/2.jpg'}", RecordsDetial.class));
        String texts = AppRunner.texts(a);
        for (String s : new String[]{"健康档案", "李明", "主任医师", "内科", "市第一人民医院", "注意休息"}) assertTrue(texts, texts.contains(s + "\n"));
        a.findViewById(R.id.records_lesion_description).performClick();
        assertTrue(AppRunner.texts(a).contains("头痛三天\n"));
        a.findViewById(R.id.records_photo_view).performClick();
        Activity p = AppRunner.next(1000);
        assertTrue(p instanceof RecordsPhotoActivity);
        // The pager gets the prescription photos first, then the lesion photos, joined by a comma;
        // the two single paths here give two pages.
        assertEquals("upload/bl/2.jpg,upload/hc/1.jpg", p.getIntent().getStringExtra("photo_urls"));
        ViewPager pager = p.findViewById(R.id.records_photo_viewpager);
        LinearLayout points = p.findViewById(R.id.records_photo_points);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, points.getChildCount());
        // Moving to page 1 must turn its dot blue and leave dot 0 gray. Each dot is compared by
        // the drawable resource it was made from.
        pager.setCurrentItem(1);
        for (int k = 0; k < 2; k++) {
            assertEquals(k == 1 ? R.drawable.circle_blue : R.drawable.circle_gray,
                    shadowOf(((ImageView) points.getChildAt(k)).getDrawable()).getCreatedFromResId());
        }
        // without a record the screen says so and closes
        Activity none = record(null);
        assertEquals("档案详情出错", AppRunner.toast());
        assertTrue(none.isFinishing());
    }
}
