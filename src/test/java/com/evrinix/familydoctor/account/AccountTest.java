/*
 * Robolectric tests that drive the account screens as a user would. Each flow starts at
 * SplashActivity or builds one activity directly, types into EditTexts, clicks buttons, and waits
 * through AppRunner for the next activity or an expected toast. Results are checked from three
 * sides. The server object records requests, issued SMS codes and stored users. Direct
 * AppRunner.post calls to ConfigNetwork URLs show which passwords log in. SharedPreferencesUtils
 * shows what user data was saved. Saved user data carries over between start() calls within one
 * test, which is how the tests check that the next start goes home.
 */
package com.evrinix.familydoctor.account;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.evrinix.familydoctor.R;
import com.evrinix.familydoctor.account.bean.UserBean;
import com.evrinix.familydoctor.config.ConfigNetwork;
import com.evrinix.familydoctor.home.HomeSildMenuActivity;
import com.evrinix.familydoctor.home.WebViewActivity;
import com.evrinix.familydoctor.start.SplashActivity;
import com.evrinix.familydoctor.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import standin.AppRunner;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-8: log in, register, reset password, bind phone, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Comes from AppRunner.server(). lastCode(phone) gives the code issued to that phone,
     * requests() lists the paths it received, and user(account) gives a stored user.
     */
    private StandInServer server;
    /**
     * Supplies the endpoint paths and the agreement URL that the assertions compare against.
     */
    private final ConfigNetwork net = ConfigNetwork.getInstance();

    @Before
    public void setUp() {
        server = AppRunner.server();
        // Grants these three permissions before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtils.guideLogic(); // the guide (job 2) was seen on an earlier start
    }

    @Test
    public void logInKeepsTheUserForTheNextStart() {
        // First start with no saved user lands on LoginActivity; the second start() at the end
        // proves the login was saved.
        Activity login = start();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.login_username_edit, "13800000000");
        type(login, R.id.login_password_edit, "123456");
        tap(login, R.id.login_btn);
        assertTrue(AppRunner.next(3000) instanceof HomeSildMenuActivity);
        assertTrue(start() instanceof HomeSildMenuActivity);
    }

    @Test
    public void registerWithSmsCode() {
        Activity login = start();
        tap(login, R.id.headbar_right_btn);
        Activity reg = AppRunner.next(2000);
        // The agreement link must open WebViewActivity showing net.agreementUrl before
        // registration goes on.
        tap(reg, R.id.agreement_text);
        Activity page = AppRunner.next(2000);
        assertTrue(page instanceof WebViewActivity);
        assertEquals(net.agreementUrl, shadowOf(web(page.getWindow().getDecorView())).getLastLoadedUrl());
        String phone = phone();
        type(reg, R.id.phone_edit, phone);
        tap(reg, R.id.getverifycode_btn);
        assertTrue(toast("验证码已发送"));
        // "59S重新获取" shows the countdown has started within 3 s of the code request.
        assertTrue(AppRunner.idleUntil(() -> "59S重新获取".equals(((Button) reg.findViewById(R.id.getverifycode_btn)).getText().toString()), 3000));
        type(reg, R.id.register_password_edit, "abc123");
        // The server's own record of the code is typed in, so the test does not depend on reading
        // an SMS.
        type(reg, R.id.verifycode_edit, server.lastCode(phone));
        tap(reg, R.id.register_btn);
        assertTrue(AppRunner.next(3000) instanceof HomeSildMenuActivity);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Checks the new account directly against the login endpoint: ret 1 means the typed
        // password was stored.
        assertEquals(1, AppRunner.post(net.loginUrl, "account", phone, "password", "abc123").getIntValue("ret"));
    }

    @Test
    public void resetPasswordWithSmsCode() {
        // The account is created without the UI, so the test covers only the reset screens.
        String phone = newAccount("old123");
        tap(start(), R.id.forget_password_btn);
        Activity find = AppRunner.next(2000);
        type(find, R.id.phone_edit, phone);
        tap(find, R.id.getverifycode_btn);
        assertTrue(toast("验证码已发送"));
        type(find, R.id.verifycode_edit, server.lastCode(phone));
        type(find, R.id.new_password_edit, "new456");
        tap(find, R.id.submit_btn);
        assertTrue(AppRunner.next(3000) instanceof HomeSildMenuActivity);
        assertTrue(SharedPreferencesUtils.getUserinfoJson().contains(phone));
        // The old password must now fail with the server's message and the new one must succeed.
        assertEquals("账号或密码错误", AppRunner.post(net.loginUrl, "account", phone, "password", "old123").getString("msg"));
        assertEquals(1, AppRunner.post(net.loginUrl, "account", phone, "password", "new456").getIntValue("ret"));
    }

    @Test
    public void bindPhoneAndTheNextStartGoesHome() {
        // An account that is not a phone number, "old" plus digits, leads to BindPhoneActivity
        // after login instead of home.
        String account = "old" + phone();
        server.addAccount(account, "123456");
        Activity login = start();
        type(login, R.id.login_username_edit, account);
        type(login, R.id.login_password_edit, "123456");
        tap(login, R.id.login_btn);
        Activity bind = AppRunner.next(3000);
        assertTrue(bind instanceof BindPhoneActivity);
        String phone = phone();
        type(bind, R.id.phone_edit, phone);
        tap(bind, R.id.getverifycode_btn);
        assertTrue(toast("验证码已发送"));
        type(bind, R.id.verifycode_edit, server.lastCode(phone));
        tap(bind, R.id.bind_btn);
        assertTrue(AppRunner.next(3000) instanceof HomeSildMenuActivity);
        // The bind must reach the server's user record as well as the saved user JSON below.
        assertEquals(phone, server.user(account).getString("phone"));
        UserBean kept = JSON.parseObject(SharedPreferencesUtils.getUserinfoJson(), UserBean.class);
        assertEquals(1, kept.getData().getPhone_ok()); // what the next start reads
        assertEquals(phone, kept.getData().getUser().getPhone());
        assertTrue(start() instanceof HomeSildMenuActivity);
    }

    @Test
    public void changeAccountReturnsToLoginWithTheUserCleared() {
        // After signIn as zhangsan, start() lands on BindPhoneActivity.
        AppRunner.signIn("zhangsan", "123456");
        Activity bind = start();
        assertTrue(bind instanceof BindPhoneActivity);
        tap(bind, R.id.change_account_btn);
        assertTrue(AppRunner.next(2000) instanceof LoginActivity);
        // Change account must leave the saved user JSON empty, not just change the screen.
        assertEquals("", SharedPreferencesUtils.getUserinfoJson());
    }

    @Test
    public void loginRefusesEmptyOrShortInputAndShowsTheServerMessage() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int sent = sent(net.loginUrl);
        // Rows are username, password and expected toast: empty phone, empty password, then a
        // 5-character password.
        String[][] cases = {{"", "123456", "请输入手机号"}, {"13800000000", "", "请输入密码"}, {"13800000000", "12345", "密码不能少于6位"}};
        for (String[] c : cases) {
            type(login, R.id.login_username_edit, c[0]);
            type(login, R.id.login_password_edit, c[1]);
            tap(login, R.id.login_btn);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Idles 500 ms with a condition that is never true, so any request the taps queued reaches
        // the server before the count is compared.
        AppRunner.idleUntil(() -> false, 500);
        assertEquals(sent, sent(net.loginUrl));
        // The username field still holds "13800000000" from the last row, so only the wrong
        // password changes; the server's message must appear, with no next activity and no saved
        // user.
        type(login, R.id.login_password_edit, "654321");
        tap(login, R.id.login_btn);
        assertTrue(toast("账号或密码错误"));
        assertNull(AppRunner.next(500));
        assertEquals("", SharedPreferencesUtils.getUserinfoJson());
    }

    @Test
    public void registerRefusesIllFormedInputAndShowsAWrongCodeInTheDialog() {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int sent = sent(net.registerUrl);
        String phone = phone();
        // Rows are phone, password, code and expected toast. The phone rows cover empty, 10 digits
        // and 11 digits starting with 2; the others cover empty password, 5 characters and empty
        // code.
        String[][] cases = {{"", "abc123", "1", "请输入手机号"}, {"1380000000", "abc123", "1", "手机号格式不正确"},
                {"23800000000", "abc123", "1", "手机号格式不正确"}, {phone, "", "1", "请输入密码"},
                {phone, "abc12", "1", "密码格式不正确，请输入6位以上密码"}, {phone, "abc123", "", "请输入验证码"}};
        for (String[] c : cases) {
            type(reg, R.id.phone_edit, c[0]);
            type(reg, R.id.register_password_edit, c[1]);
            type(reg, R.id.verifycode_edit, c[2]);
            tap(reg, R.id.register_btn);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(sent, sent(net.registerUrl));
        // After the last row the phone and password are valid, so only the code "1" is wrong. The
        // server's refusal shows in a dialog, not a toast, and no activity follows.
        type(reg, R.id.verifycode_edit, "1");
        tap(reg, R.id.register_btn);
        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && AppRunner.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误"), 3000));
        assertNull(AppRunner.next(300));
        type(reg, R.id.phone_edit, "13800000000");
        tap(reg, R.id.getverifycode_btn);
        assertTrue(toast("该手机号已注册"));
        // An already registered phone must not start the countdown, so the button keeps its first
        // label.
        assertEquals("获取验证码", ((Button) reg.findViewById(R.id.getverifycode_btn)).getText().toString());
    }

    @Test
    public void resetAndBindRefuseAWrongCode() {
        Activity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        int sent = sent(net.getFindPswdCodeUrl);
        // A letter in an otherwise 11-character phone must be refused before any code request is
        // sent.
        type(find, R.id.phone_edit, "1380000000x");
        tap(find, R.id.getverifycode_btn);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, sent(net.getFindPswdCodeUrl));
        type(find, R.id.phone_edit, "13800000000");
        type(find, R.id.verifycode_edit, "1");
        type(find, R.id.new_password_edit, "abc123");
        tap(find, R.id.submit_btn);
        assertTrue(toast("验证码错误"));
        assertNull(AppRunner.next(300));

        AppRunner.signIn("zhangsan", "123456");
        Activity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.phone_edit, phone());
        tap(bind, R.id.bind_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.verifycode_edit, "1");
        tap(bind, R.id.bind_btn);
        assertTrue(toast("验证码错误"));
        assertNull(AppRunner.next(300));
        // The refused bind must leave the user's phone empty on the server.
        assertEquals("", server.user("zhangsan").getString("phone"));
    }

    @Test
    public void theCodeButtonCountsDown60Seconds() {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button code = reg.findViewById(R.id.getverifycode_btn);
        type(reg, R.id.phone_edit, phone());
        tap(reg, R.id.getverifycode_btn);
        // The clock starts after the tap; the total is then checked to be 58–64 real seconds, so
        // this test takes about a minute.
        long t0 = System.currentTimeMillis();
        assertTrue(toast("验证码已发送"));
        // Typing a new phone during the countdown must not make the button clickable again.
        type(reg, R.id.phone_edit, phone());
        assertFalse(code.isClickable());
        assertTrue(AppRunner.idleUntil(() -> "57S重新获取".equals(code.getText().toString()), 20000));
        assertTrue(AppRunner.idleUntil(() -> "重新获取".equals(code.getText().toString()), 600000));
        long s = (System.currentTimeMillis() - t0) / 1000;
        assertTrue("after " + s + " s", s >= 58 && s <= 64);
        assertTrue(code.isClickable());
    }

    private static Activity start() {
        // Builds SplashActivity and lets AppRunner.follow move through the activities it starts,
        // waiting up to 15 s, then returns the activity it lands on.
        return AppRunner.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 15000);
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        // Resetting first means a toast seen afterwards comes from this tap, not an earlier one.
        ShadowToast.reset();
        a.findViewById(id).performClick();
    }

    private static boolean toast(String text) {
        // Waits up to 3 s because the message may depend on a server reply.
        return AppRunner.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 3000);
    }

    private int sent(String path) {
        int n = 0;
        // Counts exact matches with "api/" plus path, e.g. path "x" matches only "api/x".
        for (String r : server.requests()) n += r.equals("api/" + path) ? 1 : 0;
        return n;
    }

    private static String phone() {
        // "15" plus nine zero-padded digits: nextInt 42 gives "15000000042", always 11 characters,
        // random so each call is very likely a new phone.
        return String.format("15%09d", new Random().nextInt(1000000000));
    }

    /** A registered account with a fresh phone, made at the stand-in. */
    private String newAccount(String password) {
        String p = phone();
        // Asks for a code and then registers with that code, both through direct posts without any
        // screen.
        AppRunner.post(net.getRegisterCodeUrl, "phone", p);
        AppRunner.post(net.registerUrl, "account", p, "password", password, "verify_code", server.lastCode(p));
        return p;
    }

    private static WebView web(View v) {
        // Depth-first: children are searched before the view itself, and the first WebView found
        // is returned; a view that is not a ViewGroup skips the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = web(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return v instanceof WebView ? (WebView) v : null;
    }
}
