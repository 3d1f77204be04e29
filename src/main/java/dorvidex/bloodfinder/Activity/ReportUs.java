/*
 * Sends a feedback report as a "submit_report&" request. onCreate hides the email field when the
 * "MyPref" preferences already hold an email, then checks the fields on submit and passes them to
 * SubmitReport. SubmitReport posts them with AppConstants.userId. On a "true" success reply it
 * shows a non-cancelable dialog whose button closes the screen.
 */
package dorvidex.bloodfinder.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.network.NetworkHandler;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.Common;

public class ReportUs extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_us);
        getSupportActionBar().hide();
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        EditText email = (EditText) findViewById(R.id.emailField);

        // Keeps the soft keyboard hidden when the screen opens, so it appears only when a field is
        // tapped.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The empty default makes a missing key count the same as having no stored email.
        String userEmail = sharedPreferences.getString("Email", "");

        if (TextUtils.isEmpty(userEmail)) {
            email.setVisibility(View.VISIBLE);
        } else {
            email.setVisibility(View.GONE);
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText subjectField = (EditText) findViewById(R.id.subjectField);
                EditText descField = (EditText) findViewById(R.id.contentField);
                EditText email = (EditText) findViewById(R.id.emailField);
                // The email checks apply only while AppConstants.userId is 0; otherwise the
                // field's current text is sent unchecked, and it may be empty.
                if (AppConstants.userId == 0 && TextUtils.isEmpty(email.getText())) {
                    email.setError("Email is required");
                } else if (AppConstants.userId == 0 && !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
                    email.setError("Email address is not valid");
                } else if (TextUtils.isEmpty(descField.getText())) {
                    descField.setError("Please write your details.");
                } else {
                    SubmitReport(subjectField.getText().toString(), descField.getText().toString(), email.getText().toString());
                }
            }
        });

        //Ads
        Common common = new Common();
        common.DisplayAds(this, null);
    }

    private void SubmitReport(String subject, String content, String email) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("subject", subject));
        nameValuePairs.add(new BasicNameValuePair("description", content));
        // The id is sent as text, so an unregistered user sends "0".
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(AppConstants.userId)));
        nameValuePairs.add(new BasicNameValuePair("email", email));

        Common common = new Common();
        NetworkModel networkModel = common.ApplyRequest("submit_report&", nameValuePairs, true);

        NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply whose success value is not "true" leaves the form open with no
                    // message.
                    if (jsonObject.getString("success").equals("true")) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(ReportUs.this);
                        alert.setCancelable(false);
                        alert.setMessage(AppConstants.ReportUsMsg);
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The screen closes only after the user confirms the dialog.
                                finish();
                            }
                        });
                        alert.show();
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or has no "success" key, shows the network error
                    // toast and keeps the form filled.
                    Toast.makeText(ReportUs.this, AppConstants.NetworkError, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Offline, the report is not sent and this method shows no message.
        if (common.isNetworkConnected(this))
            networkHandler.execute(null, null, null);
    }
}
