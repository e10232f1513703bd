/*
 * Follows a video call into its case screen. The patient starts a call and the doctor joins, then
 * the case screen is opened from the call. It shows the patient and department fetched for the
 * inquiry and links to the patient's details. A photo is picked through MediaHost's fake gallery
 * and uploaded. The server stores its path on the inquiry, and reopening the case shows the photo.
 */
package com.evrinix.familydoctor.video;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.records.CommonPatientListActivity;
import com.evrinix.familydoctor.inquiry.MediaHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CaseAndPrescriptionTest {
    @Test
    public void theCallsCaseTakesPhotosAndOpensThePatient() throws Exception {
        StandInServer server = AppRunner.server();
        VideoSide v = new VideoSide();
        // Installs the fake media store and puts one image in it for the picker to list.
        MediaHost.install();
        MediaHost.image("rx.jpg", 1000);
        Activity av = v.call().get();
        // The room id is the id of the inquiry the call just submitted.
        String room = String.valueOf(server.lastInquiryId());
        v.doctorJoins(room);
        // The click runs inside pump so the call's messages keep flowing while the case screen
        // opens.
        assertTrue(v.pump(() -> AppRunner.click(av, "病历"), 1000));
        Activity kase = AppRunner.next(3000);
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(kase).contains("张三"), 3000));
        assertTrue(AppRunner.texts(kase).contains("内科"));

        kase.findViewById(R.id.ll_patient_info).performClick();
        Activity patient = AppRunner.next(3000);
        assertTrue(patient instanceof CommonPatientListActivity);
        String t = AppRunner.texts(patient);
        assertTrue(t, t.contains("就诊人信息") && t.contains("张三") && t.contains("110101199001011234"));

        kase.findViewById(R.id.photo_add_icon).performClick();
        Activity picker = AppRunner.next(3000);
        GridView grid = picker.findViewById(R.id.photo_grid);
        assertTrue(AppRunner.idleUntil(() -> grid.getChildCount() > 0, 3000));
        // Selects the first photo in the grid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(AppRunner.click(picker, "完成"));
        // Delivers the picker's result back to the case screen.
        AppRunner.returnTo(kase, picker);
        kase.findViewById(R.id.bt_updatePhotos).performClick();
        assertTrue(AppRunner.idleUntil(kase::isFinishing, 5000));
        assertEquals("提交成功", AppRunner.toast());
        // The server must store an uploaded path of the form upload/bl/digits.jpg.
        assertTrue(server.inquiry(Integer.parseInt(room)).getString("prescribe_photos").matches("upload/bl/\\d+\\.jpg"));

        // opened again from the call, the case shows the photo the stand-in kept
        assertTrue(AppRunner.click(av, "病历"));
        Activity again = AppRunner.next(3000);
        GridView rx = again.findViewById(R.id.consultation_photo_layout);
        assertTrue(AppRunner.idleUntil(() -> rx.getVisibility() == View.VISIBLE, 3000));
        // Once the stored photo loads, the grid's adapter holds two items.
        assertEquals(2, rx.getAdapter().getCount());
    }
}
