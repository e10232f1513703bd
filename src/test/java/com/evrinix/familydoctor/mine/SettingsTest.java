/*
 * Opens Settings from Home's drawer button and checks each row's effect, the push switch's round
 * trip to the server, the feedback form's filtering and 200-character limit, the version text and
 * the header layout. The home field keeps the launched Home, so a second settings() call in the
 * same test reopens from that activity rather than launching again. opened() reads the next
 * started activity from the shadow application, so it must follow the click whose target it
 * checks. Most tests sign in or create a user first.
 */
package com.evrinix.familydoctor.mine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.LoginActivity;
import com.evrinix.familydoctor.account.records.InfoListActivity;
import com.evrinix.familydoctor.home.HomeConfigH5Activity;
import com.evrinix.familydoctor.tencent.AVManager;
import com.evrinix.familydoctor.tencent.core.CoreService;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;
import com.evrinix.familydoctor.yizhenvideo.control.YiQavsdkControl;
import com.igexin.sdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standin.AppRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23-25: settings, feedback, version, reached from Home's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The application whose shadow records started activities and services, and whose package
     * manager is stubbed for the dialer.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRunner.server();
    }

    private Activity home;

    /**
     * Launches Home only on the first call in a test; later calls click the same Home's settings
     * button again.
     */
    private Activity settings() {
        (home = home != null ? home : AppRunner.launch()).findViewById(R.id.setting_btn).performClick();
        return AppRunner.next(2000);
    }

    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each call sees the activity
        // opened by the preceding click; it throws NullPointerException if nothing started.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsRowsServicePhoneAndLogOut() throws Exception {
        // a fresh process: the AV manager singleton bound to this test's application
        java.lang.reflect.Constructor<AVManager> c = AVManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        java.lang.reflect.Field f = AVManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        // Must run before signIn and settings() so Home and the video service use the fresh
        // instance.
        f.set(null, c.newInstance());
        AppRunner.signIn("13800000000", "123456");
        Activity s = settings();
        // the system runs the video service Home started: it logs in to the AV context
        ServiceController<CoreService> core = Robolectric.buildService(CoreService.class).create();
        YiQavsdkControl av = FamilyDoctorApplication.getApp().getVideoQavsdkControl();
        assertTrue(AppRunner.idleUntil(() -> {
            // Each poll takes at most one queued service intent and delivers it before checking
            // for the AV context.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) core.withIntent(next).startCommand(0, 1);
            return av.hasAVContext();
        }, 10000));
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000100002"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Registers a dialer activity so the ACTION_DIAL intent resolves to something.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        assertTrue(AppRunner.click(s, "4000100002"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:4000100002", i.getDataString());
        AppRunner.click(s, "健康资讯");
        assertEquals(InfoListActivity.class.getName(), opened());
        AppRunner.click(s, "意见反馈");
        assertEquals(FeedBackActivity.class.getName(), opened());
        AppRunner.click(s, "用户服务协议");
        assertEquals(HomeConfigH5Activity.class.getName(), opened());
        AppRunner.click(s, "退出登录");
        // The confirm button lives in the dialog's window, not in the settings activity's views.
        assertTrue(AppRunner.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定退出"));
        assertEquals(LoginActivity.class, AppRunner.next(2000).getClass());
        assertTrue(s.isFinishing());
        // Logging out clears the stored user info to an empty string and releases the AV context.
        assertEquals("", SharedPreferencesUtils.getUserinfoJson(app));
        assertFalse(av.hasAVContext());
    }

    @Test
    public void versionShowsVersionName() throws Exception {
        AppRunner.signIn("13800000000", "123456");
        AppRunner.click(settings(), "版本信息");
        Activity v = AppRunner.next(2000);
        // The trailing newline makes the version name end the text, so a name like 1.2 would not
        // match text reading V1.2.3.
        assertTrue(AppRunner.texts(v).contains("版本号:V" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName + "\n"));
    }

    @Test
    public void pushSwitchTurnsPushAndServerFlagOffAndOn() {
        String phone = AppRunner.newUser();
        Activity s = settings();
        ToggleButton tb = s.findViewById(R.id.tb_top);
        assertTrue(tb.isChecked());
        // The first click turns push off and the second turns it back on; the switch stays
        // disabled until the server call finishes, then both the push SDK state and the server's
        // push_switch (1 or 0) must match.
        for (boolean on : new boolean[]{false, true}) {
            tb.performClick();
            assertFalse(tb.isEnabled());
            assertTrue(AppRunner.idleUntil(tb::isEnabled, 10000));
            assertEquals(on, PushManager.getInstance().isPushTurnedOn(app));
            assertEquals(on ? 1 : 0, AppRunner.server().user(phone).getIntValue("push_switch"));
        }
        // Leaves push off so the reopened switch can be checked.
        tb.performClick();
        AppRunner.idleUntil(tb::isEnabled, 10000);
        // reopened with push off, the switch shows off
        assertFalse(((ToggleButton) settings().findViewById(R.id.tb_top)).isChecked());
    }

    @Test
    public void feedbackIsSentFilteredThanksAndCloses() {
        String phone = AppRunner.newUser();
        String uid = AppRunner.server().user(phone).getString("uid");
        // The feedback form opens from Home's version_text view, not from Settings.
        AppRunner.launch().findViewById(R.id.version_text).performClick();
        Activity f = AppRunner.next(2000);
        EditText et = f.findViewById(R.id.et_main);
        Button submit = f.findViewById(R.id.bt_submit);
        assertFalse(submit.isEnabled());
        et.setText("  ");
        assertFalse(submit.isEnabled());
        // The expected stored content is "很好用", so the exclamation mark, the emoji surrogate pair
        // and the trailing space are dropped before sending.
        et.setText("很好用!\uD83D\uDC4D ");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(AppRunner.idleUntil(f::isFinishing, 10000));
        assertEquals("提交成功,感谢您的反馈", AppRunner.toast());
        boolean sent = false;
        // Any stored feedback with this user's uid and the filtered text counts as sent.
        for (com.alibaba.fastjson.JSONObject fb : AppRunner.server().feedbacks()) {
            sent |= uid.equals(fb.getString("uid")) && "很好用".equals(fb.getString("content"));
        }
        assertTrue(sent);
    }

    @Test
    public void feedbackOver200IsCutWithToast() {
        AppRunner.signIn("13800000000", "123456");
        AppRunner.launch().findViewById(R.id.version_text).performClick();
        Activity f = AppRunner.next(2000);
        EditText et = f.findViewById(R.id.et_main);
        // Fills a 200-char array of NULs and replaces each with the same character, giving exactly
        // 200 characters.
        String t200 = new String(new char[200]).replace('\0', '好');
        et.setText(t200);
        // Exactly 200 characters raise no limit toast; one more shows it and cuts the text back to
        // the first 200.
        assertFalse("亲，最多只能输入200字哦".equals(AppRunner.toast()));
        et.setText(t200 + "多");
        assertEquals("亲，最多只能输入200字哦", AppRunner.toast());
        assertEquals(t200, et.getText().toString());
        assertTrue(f.findViewById(R.id.bt_submit).isEnabled());
    }

    @Test
    public void headerStandsBelowTheStatusBarWithAWordOnBack() {
        // Built directly, without signing in or going through Home.
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] at = new int[2];
        // Window coordinates, so the title's top can be compared with the bottom of the spacer
        // under the status bar.
        s.findViewById(R.id.headbar_title).getLocationInWindow(at);
        // below the spacer that the translucent status bar covers
        assertTrue(at[1] >= s.findViewById(R.id.empty_view).getBottom());
        assertTrue(AppRunner.texts(s).contains("返回\n设置\n"));
    }
}
