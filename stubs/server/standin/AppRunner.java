package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric (its host here) against the stand-in server: starts the server once, points
 * the app at it, idles the main looper while replies come in (Volley delivers on it), follows started screens.
 */
public class AppRunner {
    private static StandInServer server;

    /** The stand-in server, started once per JVM, with the app pointed at it. */
    public static StandInServer server() {
        try {
            if (server == null) {
                server = new StandInServer();
                server.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StandInServer.pointApp(server.base());
        return server;
    }

    /** Logs in at the stand-in as the login screen does and keeps the reply as the stored user, as it does. */
    public static void signIn(String account, String password) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().base() + "api/"
                    + com.evrinix.familydoctor.config.ConfigNetwork.getInstance().loginUrl).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("account=" + account + "&password=" + password).getBytes("UTF-8"));
            String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
            com.evrinix.familydoctor.utils.SharedPreferencesUtils.saveUserInfoJSON(RuntimeEnvironment.getApplication(), reply);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Posts kv pairs (with the stored user's access_token) to api/path at the stand-in, as the app's requests do; the reply. */
    public static com.alibaba.fastjson.JSONObject post(String path, String... kv) {
        StringBuilder body = new StringBuilder("access_token=");
        com.alibaba.fastjson.JSONObject user = com.alibaba.fastjson.JSON.parseObject(
                com.evrinix.familydoctor.utils.SharedPreferencesUtils.getUserinfoJson(RuntimeEnvironment.getApplication()));
        body.append(user == null ? "" : user.getJSONObject("data").getString("access_token"));
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(kv[i + 1]);
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server().base() + "api/" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes("UTF-8"));
            return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a fresh phone number at the stand-in (SMS code as sent), fills in age and sex, signs it in as the login screen would; the phone. */
    public static String newUser() {
        String phone = "15" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
        post("sms/v2/get_reg_code", "phone", phone);
        post("passport/v2/register", "account", phone, "password", "123456", "verify_code", server().lastCode(phone));
        signIn(phone, "123456");
        post("user/v2/perfect", "age", "30", "sex", "M");
        signIn(phone, "123456");
        return phone;
    }

    /** The text of the latest toast, plain or with a custom text view; null if none. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Hands the result of the finished screen back to caller, which started it for a result, as the system does. */
    public static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), parcelled(shadowOf(finished).getResultIntent()));
    }

    /** A copy of intent as it arrives through the system, parcelled (screens share no objects through extras); null stays null. */
    public static Intent parcelled(Intent intent) {
        if (intent == null) return null;
        android.os.Parcel p = android.os.Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(AppRunner.class.getClassLoader());
        return copy;
    }

    /** Lets the clock run by step ms at a time (with real time for the network) until cond holds; false after maxMs. */
    public static boolean idleUntil(Callable<Boolean> cond, long maxMs) {
        for (long t = 0; t <= maxMs; t += 50) {
            try {
                if (cond.call()) {
                    return true;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Lets ms pass drawing the screen every 16 ms as a display would, so what moves in draw (scrollers, drawers) moves. */
    public static void frames(Activity activity, long ms) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** A finger on v (its own coordinates) from (x0, y0) to (x1, y1): down, ten moves, up; equal points make a tap. */
    public static void swipe(View v, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The next screen the app started within maxMs, created and resumed, or null. */
    public static Activity next(long maxMs) {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, maxMs);
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, parcelled(started[0])).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher with the stored user, past the first-run guide, and follows it to its first stable screen. */
    public static Activity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        com.evrinix.familydoctor.utils.SharedPreferencesUtils.guideLogic();
        return follow(Robolectric.buildActivity(com.evrinix.familydoctor.start.SplashActivity.class).setup().get(), 3000);
    }

    /** Clicks the nearest clickable view holding a visible TextView with exactly this text, as a tap on it would; false if none. */
    public static boolean click(Activity activity, String text) {
        return click(activity.getWindow().getDecorView(), text);
    }

    /** The same within a view tree (a dialog's: dialog.getWindow().getDecorView()). */
    public static boolean click(View root, String text) {
        View v = find(root, text);
        for (; v != null && !v.isClickable(); v = v.getParent() instanceof View ? (View) v.getParent() : null) { }
        return v != null && v.performClick();
    }

    /** Taps the first row of list that shows text, as a tap on it would; false if none. */
    public static boolean clickRow(android.widget.AbsListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, text) != null) return list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
        return false;
    }

    /** Drags a finger down over view by dy pixels and lifts it (a pull to refresh). */
    public static void pull(View view, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float[] ys = {1, 1 + dy / 2, 1 + dy, 1 + dy};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, actions[i], 10, ys[i], 0));
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** Follows started screens from first until none starts for quietMs; returns the last. */
    public static Activity follow(Activity first, long quietMs) {
        Activity current = first;
        for (Activity n; (n = next(quietMs)) != null; ) {
            current = n;
        }
        return current;
    }

    /** The texts of the visible TextViews (buttons included) of a screen, one per line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts of the visible TextViews under v (e.g. a dialog's decor view), one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
