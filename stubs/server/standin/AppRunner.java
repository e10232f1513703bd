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
            return Robolectric.buildActivity(c, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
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
