/*
 * Drives the doctor scanner under Robolectric with synthetic camera frames. From the doctors list,
 * the add button asks for camera and storage permissions. Granting them opens ScanActivity, whose
 * fragment's camera is fed luminance-only NV21 frames that ZXing draws as QR codes. Each frame
 * goes to the one-shot preview callback the fragment last registered. The test then counts scan
 * requests on the test server and checks which screen opens. The tests rely on the fragment
 * setting its callback again after each decode attempt, but not while its error dialog is showing.
 */
package com.evrinix.familydoctor.scan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evrinix.familydoctor.doctor.MyDoctorActivity;
import com.evrinix.familydoctor.doctor.ScanActivity;
import com.evrinix.familydoctor.doctor.ScannFragment;
import com.evrinix.familydoctor.mine.DoctorDetailActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 29: my doctors' "add" → camera and storage asked → scanner; a preview frame with a doctor's QR code opens that doctor. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Before
    public void setUp() {
        // Runs before each test so the server exists and a new user is in place before any screen
        // is built.
        AppRunner.server();
        AppRunner.newUser();
    }

    /** The scanner screen's camera, as opened. */
    static Camera camera(Activity scan) {
        // The fragment is looked up by this tag and its private camera field is read by
        // reflection, so the tag must match the one the activity uses when adding the fragment.
        Fragment f = ((FragmentActivity) scan).getSupportFragmentManager().findFragmentByTag("addPatientFragment");
        return ReflectionHelpers.getField(f, "camera");
    }

    /**
     * The host camera showing text as a QR code (null: nothing) in one NV21 preview frame of its preview size, handed to
     * the one-shot callback set then, which the camera drops on delivery; false if no callback was set.
     */
    static boolean frame(Activity scan, String text) throws Exception {
        Camera camera = camera(scan);
        // The frame is sized from the camera's own preview size so the decoder reads it with the
        // dimensions it expects.
        Camera.Size s = camera.getParameters().getPreviewSize();
        // NV21 holds a full-resolution luminance plane followed by interleaved chroma at a quarter
        // of the pixels, so a 640×480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        // A value of 128 leaves the chroma part neutral, so only the luminance plane written below
        // carries the code.
        Arrays.fill(nv21, (byte) 128);
        // The code is encoded at the full preview size; with null text there is no matrix, so
        // every pixel comes out light and nothing can decode.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s.width, s.height);
        // Index i maps to column i % width and row i / width; with width 640, i = 1281 is column
        // 1, row 2. Dark modules get 20 and light ones 230, which gives the decoder strong
        // contrast.
        for (int i = 0; i < s.width * s.height; i++) nv21[i] = (byte) (m != null && m.get(i % s.width, i / s.width) ? 20 : 230);
        // The shadow keeps the registered callback in a private field, and it must be read before
        // the next line clears it.
        Camera.PreviewCallback cb = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        // Clearing the callback mimics the one-shot callback being dropped on delivery, so a later
        // frame reaches the code only if it registers again.
        camera.setOneShotPreviewCallback(null);
        // The frame is delivered synchronously on the test thread, and the return value tells
        // whether anything was listening.
        if (cb != null) cb.onPreviewFrame(nv21, camera);
        return cb != null;
    }

    static long scans() {
        // Counts recorded requests whose path equals the scan endpoint exactly.
        return AppRunner.server().requests().stream().filter("api/app/v2/scan"::equals).count();
    }

    @Test
    public void addScansDoctorsCodeAndOpensTheDoctor() throws Exception {
        Activity home = AppRunner.launch();
        AppRunner.click(home, "我的医生");
        Activity my = AppRunner.next(2000);
        assertTrue(AppRunner.click(my, "添加"));
        // The shadow records the last permission request; its order is not checked, only that both
        // permissions are in it.
        String[] asked = shadowOf(my).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        // Draining this start leaves the scanner as the next started activity for AppRunner.next.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's permission screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so this array grants every
        // permission asked.
        int[] granted = new int[asked.length];
        // Robolectric does not call the result back by itself, so it is handed to the activity
        // with its request code.
        my.onRequestPermissionsResult(MyDoctorActivity.SCAN_CANERA_REQUESTCODE, asked, granted);
        Activity scan = AppRunner.next(1000);
        assertEquals(ScanActivity.class, scan.getClass());

        // Taking a baseline means only requests caused by this test's frames are counted.
        long before = scans();
        // A blank frame must find a callback set, yet it should neither decode nor reach the
        // server.
        assertTrue(frame(scan, null));
        // The segment after doctor/ is expected to become the doctorId extra of the detail screen.
        assertTrue(frame(scan, "http://qr.svc.example/doctor/102"));
        Activity detail = AppRunner.next(5000);
        // Exactly one request for two frames shows that the blank frame did not reach the server.
        assertEquals(before + 1, scans());
        assertEquals(DoctorDetailActivity.class, detail.getClass());
        assertEquals("102", detail.getIntent().getStringExtra("doctorId"));
        assertTrue(scan.isFinishing());
        // This waits for the detail screen to load and show the doctor's name from the server.
        assertTrue(AppRunner.idleUntil(() -> AppRunner.texts(detail).contains("王芳"), 5000));
    }

    @Test
    public void unknownCodeShowsMessageAndDecodingGoesOnAfterIt() throws Exception {
        // Camera permission is granted before building, so the scanner opens its camera without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        long before = scans();
        // A patient path is not a doctor code, but it is still sent to the server before the error
        // shows.
        assertTrue(frame(scan, "http://qr.svc.example/patient/102"));
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("无法识别的二维码"), 5000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(before + 1, scans());
        // While the dialog is up no callback is registered, so this frame is dropped and counts no
        // request.
        assertTrue(!frame(scan, "http://qr.svc.example/doctor/103"));
        // Confirming the dialog dismisses it, and decoding is expected to resume after that.
        assertTrue(AppRunner.click(d.getWindow().getDecorView(), "确定"));
        assertTrue(!d.isShowing());
        assertTrue(frame(scan, "http://qr.svc.example/doctor/103"));
        Activity detail = AppRunner.next(5000);
        assertEquals("103", detail.getIntent().getStringExtra("doctorId"));
        // Two requests in total, for the unknown code and for the 103 code; the dropped frame made
        // none.
        assertEquals(before + 2, scans());
    }

    @Test
    public void deniedPermissionsKeepScannerShutOrSaySo() {
        // The activity is built without granting anything, so its add button has to ask.
        Activity my = Robolectric.buildActivity(MyDoctorActivity.class).setup().get();
        assertTrue(AppRunner.click(my, "添加"));
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String[] asked = shadowOf(my).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        // Every requested permission is marked denied.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        my.onRequestPermissionsResult(MyDoctorActivity.SCAN_CANERA_REQUESTCODE, asked, denied);
        // No scanner may start while the permissions are denied.
        assertNull(AppRunner.next(500));

        // Camera permission was never granted in this test, so the scanner asks for the camera
        // alone.
        Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(scan).getLastRequestedPermission().requestedPermissions));
        // The denial is reported to the activity with the fragment's request code, after which a
        // dialog states the refusal.
        scan.onRequestPermissionsResult(ScannFragment.SCAN_CANERA_REQUESTCODE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("权限被拒绝"));
    }
}
