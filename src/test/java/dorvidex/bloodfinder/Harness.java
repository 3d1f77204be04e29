package dorvidex.bloodfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import api.ApiServer;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the server replacement on a loopback port, requests sent as soon as the app
 * starts them, and the shared AppConstants put back after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected final ApiServer server = new ApiServer();
    private final String baseUrl = AppConstants.BASE_URL;

    @Before
    public void startServer() throws Exception {
        AppConstants.BASE_URL = server.start();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Pictures come from Facebook, which is not reached from tests: each load fails.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
                @Override
                public Response load(Uri uri, int networkPolicy) throws IOException {
                    throw new IOException("No network here");
                }

                @Override
                public void shutdown() {
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
        }
    }

    @After
    public void stopServer() {
        server.stop();
        AppConstants.BASE_URL = baseUrl;
        AppConstants.BloodGroupArray = null;
        AppConstants.DeviceTokenId = null;
        AppConstants.SelectedBloodGroup = "";
        AppConstants.Latitude = AppConstants.Longitude = 0.0;
        AppConstants.CompleteAddress = AppConstants.Country = AppConstants.CityState = "";
        AppConstants.ApplyMyLocation = true;
        AppConstants.userId = 0;
    }

    /** Runs what the app has posted to the main thread, replies included. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the screen that the given one started last. */
    protected static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void clickDialog(int button) {
        dialog().getButton(button).performClick();
        settle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** A call that reaches the server as the app's own calls do. */
    protected String call(String... namesAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2)
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        return server.answer(params);
    }

    /** Registers a donor on the server and returns the id. */
    protected int donor(String name, String bloodGroup, String fullAddress, String organization) {
        call("request", "insert_user", "name", name, "bloodgroup", bloodGroup, "facebookuserid", "fb-" + name,
                "fulladdress", fullAddress, "location", fullAddress, "country", "India");
        int id = server.users.size();
        call("request", "update_user", "id", String.valueOf(id), "organization", organization, "contactnumber", "98" + id);
        return id;
    }

    /** Signs this device in as the given user, as RegisterUser leaves it. */
    protected static void signIn(int id, String contactNumber) {
        AppConstants.userId = id;
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putInt("UserId", id).putString("ContactNumber", contactNumber).commit();
    }

    /** The parameters of the server's last call of that name. */
    protected Map<String, String> lastCall(String request) {
        Map<String, String> found = null;
        for (Map<String, String> call : server.calls) {
            if (request.equals(call.get("request")))
                found = call;
        }
        return found;
    }
}
