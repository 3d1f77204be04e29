package dorvidex.bloodfinder;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import dorvidex.bloodfinder.Activity.MainActivity;
import dorvidex.bloodfinder.Activity.Splash;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Harness {
    private Splash startApp() {
        Splash splash = open(Splash.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    @Test
    public void opensMainScreenAndSendsTheDeviceToken() {
        server.versionCode = 1; // the app's own: up to date
        int id = donor("Ann", "A+", "Pune", "");
        signIn(id, "");
        Splash splash = startApp();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(String.valueOf(id), lastCall("update_user").get("id"));
        assertEquals(AppConstants.DeviceTokenId, lastCall("update_user").get("devicetokenid"));
        assertTrue(AppConstants.DeviceTokenId.length() > 0);
    }

    @Test
    public void aNewerServerVersionAsksForUpdateAndOpensTheStore() {
        server.versionCode = 2;
        Splash splash = startApp();
        assertEquals(AppConstants.MustUpdateAppMsg, message());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=dorvidex.bloodfinder", shadowOf(splash).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void offlineShowsTheNoConnectionAlertAndSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        startApp();
        assertEquals(AppConstants.NoInternetMsg, message());
        assertTrue(server.calls.isEmpty());
    }
}
