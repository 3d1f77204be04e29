/*
 * The start command (see the README): runs the launcher activity Splash under Robolectric, the
 * app's host here, against ApiServer, waits out the splash and the server's answer, and prints the
 * screen it reaches with the texts on it.
 */
package api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import dorvidex.bloodfinder.Activity.Splash;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        AppConstants.BASE_URL = server.start();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        print(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = null;
        AlertDialog alert = null;
        for (int i = 0; i < 200 && next == null && alert == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (alert instanceof ProgressDialog)
                alert = null;
        }
        if (alert != null)
            System.out.println("Dialog: " + shadowOf(alert).getMessage());
        if (next != null)
            print(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get());
        server.stop();
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
