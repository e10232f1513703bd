/*
 * Checks the update dialog. The test server's update type, 0 for none, 1 for optional and 2 for
 * forced, shapes the checkup reply, and its force flag marks replies with ret 2222. A forced
 * checkup holds the splash on the dialog. An optional reply that arrives after the splash has
 * queued its next step does not stop it. A 2222 reply on login offers the update, downloads the
 * APK with a progress dialog and starts the installer. The @After method resets the server and the
 * checkup result held in the GlobalParameters singleton, which outlives each test.
 */
package com.evrinix.familydoctor.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.config.GlobalParameters;
import com.evrinix.familydoctor.core.download.CustomProgressDialog;
import com.evrinix.familydoctor.customview.PublicAlertDialog;
import com.evrinix.familydoctor.start.bean.CheckUpdateBean;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a forced update at checkup, or ret 2222 on any reply, shows the update dialog; its button downloads and installs the APK. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The field is initialised for each test instance, so every test gets the server before it
     * runs.
     */
    private final StandInServer server = AppRunner.server();

    @After
    public void noUpdate() {
        server.setForceUpdate(false);
        server.setUpdate(0, null);
        // The singleton may hold a checkup result from an earlier test, or none at all.
        CheckUpdateBean held = GlobalParameters.getInstance().getmCheckUpdate();
        if (held != null) {
            held.getApp().setType(0); // the app quits after a forced update: no later start in this JVM may see it
        }
    }

    /**
     * Dialog texts are read through view ids because the dialog is a custom layout.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void forcedUpdateAtCheckupHoldsSplashOnTheDialog() {
        // Type 2 is a forced update.
        server.setUpdate(2, null);
        SharedPreferencesUtils.guideLogic();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
        // No screen starts within 3 s, so the splash stays on the dialog.
        assertNull(AppRunner.next(3000));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("发现新版本", text(d, R.id.dialog_title));
        assertEquals("立即更新", text(d, R.id.dialog_affirm_btn));
    }

    @Test
    public void optionalUpdateReplyAfterTheAdReplyLetsSplashGoOn() {
        SharedPreferencesUtils.guideLogic();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the splash has queued message 0 on its handler, before any update reply
        // exists.
        assertTrue(AppRunner.idleUntil(() -> splash.handler.hasMessages(0), 20000));
        server.setUpdate(1, null);
        server.setForceUpdate(true);
        // The checkup is sent again, now answered with an optional update with the force flag on,
        // and the splash must still go on to Login.
        splash.sendCheckUp();
        assertTrue(AppRunner.next(20000) instanceof LoginActivity);
    }

    @Test
    public void ret2222OnAnyReplyOffersUpdateThatDownloadsAndInstalls() {
        SharedPreferencesUtils.guideLogic();
        Activity login = SplashTest.start();
        // checkup at the start said no update; a forced one (2) would also end the app after the installer
        assertEquals(0, GlobalParameters.getInstance().getmCheckUpdate().getApp().getType());
        // From now on the server marks its replies with ret 2222.
        server.setForceUpdate(true);
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PublicAlertDialog, 20000));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", text(offer, R.id.dialog_title));
        offer.findViewById(R.id.dialog_affirm_btn).performClick();
        // The affirm button replaces the offer with a progress dialog for the download.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog && progress.isShowing());
        // A one-element array lets the lambda store the intent it finds.
        Intent[] install = new Intent[1];
        assertTrue(AppRunner.idleUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 20000));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded file must be exactly 65536 bytes, which is the size the server serves.
        assertEquals(64 * 1024, new File(install[0].getData().getPath()).length());
        assertTrue(server.requests().contains("apk/familydoctor-2.1.0.apk"));
        // This gives the progress dialog up to 1 s to close after reaching full progress.
        AppRunner.idleUntil(() -> !progress.isShowing(), 1000);
        assertEquals("100%", text(progress, R.id.percent));
        assertFalse(progress.isShowing());
    }
}
