package standin;

import android.Manifest;
import android.app.Activity;

import com.evrinix.familydoctor.start.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stand-in server, the app pointed at it, the launcher activity under Robolectric,
 * followed to its first stable screen; prints that screen and its texts, writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRunner.server();
        // the user allows what the launcher asks for (storage, phone)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = AppRunner.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 5000);
        System.out.println("SCREEN " + screen.getClass().getName());
        System.out.println(AppRunner.texts(screen));
        File png = new File("target/start-screen.png");
        AppRunner.screenshot(screen, png);
        System.out.println("SCREENSHOT " + png.getAbsolutePath());
    }
}
