/*
 * Fills in and submits the phone consultation screen with a description and one photo in each of
 * its two photo fields, then checks the inquiry the server stored. album and addPhoto are shared
 * with HomeNewTest. album must run before a screen that picks photos, so the picker finds one
 * image. addPhoto drives the picker screen and returns its result to the calling screen.
 */
package com.evrinix.familydoctor.oldscreens;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.inquiry.MediaHost;
import com.evrinix.familydoctor.telephonecounseling.TelephoneCounselingActivity;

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

/** Job 36: the older phone consultation screen, started directly. */
@RunWith(RobolectricTestRunner.class)
public class TelephoneCounselingTest {
    @Before
    public void setUp() {
        AppRunner.server();
    }

    /** The device's album, with one photo. */
    static void album() throws Exception {
        // Storage permissions come first, so the picker can read the album that MediaHost then
        // installs with one image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaHost.install();
        MediaHost.image("lesion.jpg", 1000);
    }

    /** Taps an add icon, picks the album's first photo and comes back with it. */
    static void addPhoto(Activity a, int addIcon) {
        a.findViewById(addIcon).performClick();
        Activity picker = AppRunner.next(10000);
        AdapterView<?> grid = picker.findViewById(R.id.photo_grid);
        // The grid fills asynchronously; clicking before it has a child would find nothing to
        // pick.
        AppRunner.idleUntil(() -> grid.getChildCount() > 0, 10000);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        picker.findViewById(R.id.headbar_right_btn).performClick();
        // Hands the picker's result back to the calling screen, so the chosen photo appears there.
        AppRunner.returnTo(a, picker);
    }

    @Test
    public void descriptionAndPhotosAreUploadedThenSubmitted() throws Exception {
        AppRunner.newUser();
        album();
        Activity a = Robolectric.buildActivity(TelephoneCounselingActivity.class).setup().get();
        View submit = a.findViewById(R.id.telephone_submit);
        // Submitting stays off until a description is typed.
        assertTrue(!submit.isEnabled());
        ((EditText) a.findViewById(R.id.user_condition_description)).setText("头痛 三天&发热");
        assertTrue(submit.isEnabled());
        addPhoto(a, R.id.lesion_add_icon);
        // Checked below as been_to_hospital Y.
        a.findViewById(R.id.have_been_hospital).performClick();
        addPhoto(a, R.id.case_icon_add);
        submit.performClick();
        // The long wait covers uploading both photos before the inquiry itself is submitted.
        assertTrue(AppRunner.idleUntil(() -> a.findViewById(R.id.telephone_success_layout).getVisibility() == View.VISIBLE, 30000));
        assertTrue(AppRunner.texts(a).contains("提交成功，医生将尽快给您回电\n"));
        JSONObject x = AppRunner.server().inquiry(AppRunner.server().lastInquiryId());
        // The space and the ampersand must reach the server unchanged, which checks how the
        // description is encoded.
        assertEquals("头痛 三天&发热|Y", x.getString("self_desc") + "|" + x.getString("been_to_hospital"));
        // Lesion photos land under upload/hc and the case photo under upload/bl, each as one
        // numbered file.
        assertTrue(x.getString("photos"), x.getString("photos").matches("upload/hc/\\d+\\.jpg"));
        assertTrue(x.getString("prescribe_photos"), x.getString("prescribe_photos").matches("upload/bl/\\d+\\.jpg"));
        // while that one is open the stand-in refuses another: three tries, then the failure stays on the ring
        Activity b = Robolectric.buildActivity(TelephoneCounselingActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.user_condition_description)).setText("咳嗽");
        b.findViewById(R.id.telephone_submit).performClick();
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(b).contains("上传失败，请重试\n"), 30000));
        // After the failure the success panel stays hidden.
        assertEquals(View.GONE, b.findViewById(R.id.telephone_success_layout).getVisibility());
    }
}
