/*
 * Checks where the launcher goes. SplashActivity asks for permissions and then, after its delay,
 * opens Login, BindPhoneActivity or Home depending on the user JSON stored in shared preferences.
 * Tests shape that JSON with a regex replacement. A refused permission must finish the splash
 * without opening anything. setUp starts the server and sets the guide logic before each test, and
 * start is shared with the other start-up tests.
 */
package com.evrinix.familydoctor.start;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import com.evrinix.familydoctor.account.BindPhoneActivity;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.AppRunner;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher asks for permissions, talks to the server and after 2 s goes to the screen the stored user calls for. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRunner.server();
        SharedPreferencesUtils.guideLogic();
    }

    static Activity start() {
        // Granting every permission the splash asks for keeps it from stopping at a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The long wait covers the server replies plus the splash delay; the result is null if
        // nothing starts.
        return AppRunner.next(20000);
    }

    private void storeUserWith(String regex, String value) {
        // Replaces part of the stored user JSON; for example a value of "\"phone_ok\":1" becomes
        // "\"phone_ok\":0".
        SharedPreferencesUtils.saveUserInfoJSON(app, SharedPreferencesUtils.getUserinfoJson(app).replaceAll(regex, value));
    }

    @Test
    public void startGoesToLoginBindPhoneOrHomeByStoredUser() {
        Activity login = start();
        assertTrue(login instanceof LoginActivity);
        assertTrue(AppRunner.texts(login).contains("客服电话：4000100002"));
        AppRunner.signIn("13800000000", "123456");
        SharedPreferencesUtils.saveAdDataJson(""); // no ad cached: straight on
        assertTrue(start() instanceof HomeSildMenuActivity);
        storeUserWith("\"phone_ok\":\\d+", "\"phone_ok\":0"); // as zhangsan's login, without depending on his server state
        SharedPreferencesUtils.saveAdDataJson("");
        assertTrue(start() instanceof BindPhoneActivity);
        // The bind-phone route must have fetched the user's info from the server.
        assertTrue(AppRunner.server().requests().contains("api/user/v2/my_info"));
    }

    @Test
    public void companyUserMinusOneIsDroppedAndLogsInAgain() {
        AppRunner.signIn("13800000000", "123456");
        // The pattern -?\d+ also matches a negative value that is already stored.
        storeUserWith("\"is_company\":-?\\d+", "\"is_company\":-1");
        assertTrue(start() instanceof LoginActivity);
        // The dropped user leaves an empty stored JSON string.
        assertEquals("", SharedPreferencesUtils.getUserinfoJson(app));
    }

    @Test
    public void refusedStorageClosesSplash() {
        // Built without granted permissions, so the splash makes its request.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(SplashActivity.PERMISSION_STORAGE, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(READ_PHONE_STATE));
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        assertTrue(splash.isFinishing());
        // Once refused, no screen may start even after the splash delay has passed.
        assertNull(AppRunner.next(3000));
    }
}
