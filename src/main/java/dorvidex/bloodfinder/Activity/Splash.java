/*
 * Shows a splash screen, starts device registration with Google Cloud Messaging in the background,
 * and after a one-second delay asks the server for app info holding a GCM project key and a
 * required version code. If the server's version code is higher than the installed one, a dialog
 * that cannot be dismissed sends the user to the store, and onActivityResult repeats the same
 * comparison when the store screen returns. Otherwise it opens MainActivity, sends the
 * registration token for the saved user id, and finishes. The dbVersionCode field carries the
 * server's version from the response to that later re-check.
 */
package dorvidex.bloodfinder.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.network.NetworkHandler;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.Common;

public class Splash extends AppCompatActivity {
    /**
     * Delay in milliseconds between onCreate and the app-info request.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    SharedPreferences sharedPreferences;
    /**
     * Stays 0 until a successful response sets it, so a re-check before then never forces an
     * update.
     */
    private int dbVersionCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        // Registration starts before the app-info request, so it uses whatever GCMProjectKey
        // AppConstants holds at launch.
        RegisterBackground(getApplicationContext());

        // The runnable is posted to the main thread and runs only after onCreate returns, so the
        // user id read below is already set when the response path calls UpdateDeviceTokenId.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GetAppInfo();
            }
        }, SPLASH_DISPLAY_LENGTH);

        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // 0 means no user has been saved, which makes UpdateDeviceTokenId skip its request.
        AppConstants.userId = sharedPreferences.getInt("UserId", 0); // Fetch User Id

    }

    public void GetAppInfo() {

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        final Common c = new Common();

        // Fetch app info (GCM key and required version)
        NetworkModel networkModel = c.ApplyRequest("get_appinfo&", nameValuePairs, true);

        NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
            @Override
            public void onSuccess(String response) {

                try {

                    final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    JSONObject jsonObject = new JSONObject(response);
                    // The success flag is compared as the text "true", not as a JSON boolean.
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Only the first result row is read, and an empty array throws here, which
                        // shows the NetworkError toast.
                        JSONObject jobj = jsonArray.getJSONObject(0);

                        // optString gives an empty string for a missing key, so the key is
                        // overwritten even when the server leaves it out.
                        if (jobj.optString("GCMProjectKey") != null) {
                            AppConstants.GCMProjectKey = jobj.optString("GCMProjectKey");
                        }
                        // optInt gives 0 when VersionCode is missing, which never forces an
                        // update. With server 5 and installed 4 the dialog shows; with 4 and 4 the
                        // app continues to MainActivity.
                        dbVersionCode = jobj.optInt("VersionCode");
                        if (dbVersionCode > packageInfo.versionCode) {
                            // MUST UPDATE
                            MustUpdateApp();
                        } else {
                            Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                            Splash.this.startActivity(mainIntent);
                            UpdateDeviceTokenId();
                            // Finishing removes the splash from the back stack, so Back from
                            // MainActivity does not return here.
                            Splash.this.finish();
                        }

                    } else {
                        Toast.makeText(Splash.this, AppConstants.ServerNotResponding, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Catches JSON parse failures and a missing package entry alike.
                    Toast.makeText(Splash.this, AppConstants.NetworkError, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With no network nothing is sent and the splash screen stays up with no message.
        if (c.isNetworkConnected(this))
            networkHandler.execute(null, null, null);
    }

    /**
     * Runs when the store screen opened by OpenApp returns; the request code is not checked. The
     * installed version is read again, so if the user did not update, the dialog appears again.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (dbVersionCode > packageInfo.versionCode) {
                // MUST UPDATE
                MustUpdateApp();
            } else {
                Intent mainIntent = new Intent(Splash.this, MainActivity.class);
                Splash.this.startActivity(mainIntent);
                UpdateDeviceTokenId();
                Splash.this.finish();
            }
        } catch (Exception e) {

        }
    }

    private void MustUpdateApp() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        // Not cancelable, so Back cannot dismiss it; Update is the only way out.
        alert.setCancelable(false);

        alert.setMessage(AppConstants.MustUpdateAppMsg);

        alert.setPositiveButton("Update", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                OpenApp();
            }
        });

        alert.show();
    }

    private void OpenApp() {
        final String appPackageName = getPackageName();
        try {
            // The market scheme opens the store app; request code 1 makes its return trigger
            // onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), 1);
        } catch (ActivityNotFoundException anfe) {
            // Used when no app handles the market scheme; the web store page is opened instead.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), 1);
        }

    }

    private void UpdateDeviceTokenId() {
        // Sends only when a user id was saved and background registration has already stored a
        // token; otherwise nothing is sent.
        if (AppConstants.userId > 0 && !AppConstants.DeviceTokenId.isEmpty()) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();

            final Common c = new Common();
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(AppConstants.userId)));
            nameValuePairs.add(new BasicNameValuePair("devicetokenid", AppConstants.DeviceTokenId));

            NetworkModel networkModel = c.ApplyRequest("update_user&", nameValuePairs, true);
            // No progress bar, because the activity finishes right after this call.
            networkModel.setProgressBarEnable(false);

            NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
                // The server's reply is ignored.
                @Override
                public void onSuccess(String response) {
                }
            });
            networkHandler.execute(null, null, null);

        }
    }

    public void RegisterBackground(final Context context) {
        // gcm.register blocks on the network, so it runs on the AsyncTask's worker thread. The
        // token goes into AppConstants.DeviceTokenId; on failure the stack trace is printed and
        // the old value is kept.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    AppConstants.DeviceTokenId = gcm.register(AppConstants.GCMProjectKey);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Always returns an empty string, and onPostExecute does nothing with it.
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

}
