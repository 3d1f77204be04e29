/*
 * Completes sign-up after a social login. It shows the name passed in the launching intent and
 * lets the user pick one blood group from AppConstants.BloodGroupArray. On save it posts the
 * intent extras, device token and cached location as an "insert_user&" request. A success reply
 * leads to LoadProfile, and so does a failure whose result text contains "duplicate entry";
 * LoadProfile fetches the stored user by Facebook id. SetUserDetail then writes that user to the
 * "MyPref" preferences, sets AppConstants.userId and starts MainActivity as a fresh task.
 */
package dorvidex.bloodfinder.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class RegisterUser extends AppCompatActivity {

    /**
     * Extras of the launching intent; the code reads the keys Name, Gender, Email and FacebookId
     * from it in onCreate, RegisterUserRequest and LoadProfile.
     */
    Bundle bundle;
    /**
     * Text of the tapped row; it stays empty until a row is tapped, and while it is empty the save
     * button only shows a prompt.
     */
    String selectedBloodGroup = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        getSupportActionBar().hide();
        TextView userName = (TextView) findViewById(R.id.tvUserName);
        // The activity must be started with extras, since a null bundle fails on the next line.
        bundle = getIntent().getExtras();
        userName.setText(bundle.getString("Name"));

        // Without the array no adapter is set, the list stays empty and no group can be chosen, so
        // save can only show the prompt.
        if (AppConstants.BloodGroupArray != null) {
            SetAdapter();
        }

        ListView listView = (ListView) findViewById(R.id.bloodGroupList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each item is a blood group string, because the adapter is built over
                // BloodGroupArray.
                selectedBloodGroup = parent.getAdapter().getItem(position).toString();

            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBloodGroup.isEmpty())
                    Toast.makeText(RegisterUser.this, "Select Blood Group", Toast.LENGTH_SHORT).show();
                else
                    RegisterUserRequest();

            }
        });

    }

    private void SetAdapter() {

        ListView listView = (ListView) findViewById(R.id.bloodGroupList);
        listView.setItemsCanFocus(true);
        // Single choice mode shows one checked row at a time, matching the single value held in
        // selectedBloodGroup.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, AppConstants.BloodGroupArray);

        listView.setAdapter(adapter);
    }

    /**
     * Only the fields from the intent, the chosen group and the device token are known here; the
     * location fields are added only when a location is cached.
     */
    private void RegisterUserRequest() {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("name", bundle.getString("Name")));
        nameValuePairs.add(new BasicNameValuePair("bloodgroup", selectedBloodGroup));
        nameValuePairs.add(new BasicNameValuePair("gender", bundle.getString("Gender")));
        nameValuePairs.add(new BasicNameValuePair("email", bundle.getString("Email")));
        nameValuePairs.add(new BasicNameValuePair("facebookuserid", bundle.getString("FacebookId")));
        nameValuePairs.add(new BasicNameValuePair("devicetokenid", AppConstants.DeviceTokenId));

        // A latitude of exactly 0.0 counts as no location fetched: the user is told, the activity
        // closes and nothing is sent. Longitude is not checked.
        if (AppConstants.Latitude != 0.0) {
            nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(AppConstants.Latitude)));
            nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(AppConstants.Longitude)));
            nameValuePairs.add(new BasicNameValuePair("fulladdress", AppConstants.CompleteAddress));
            nameValuePairs.add(new BasicNameValuePair("location", AppConstants.CityState));
            nameValuePairs.add(new BasicNameValuePair("country", AppConstants.Country));

            Common common = new Common();
            NetworkModel networkModel = common.ApplyRequest("insert_user&", nameValuePairs, true);

            NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Any other success value falls to the else branch, which reads the
                        // "result" text instead.
                        if (jsonObject.getString("success").equals("true")) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(RegisterUser.this);
                            alert.setMessage(AppConstants.SuccessfulRegistered);
                            // Not cancelable, so the only way out is the button, which goes on to
                            // load the profile.
                            alert.setCancelable(false);
                            alert.setPositiveButton("Ok Thanks", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LoadProfile();
                                }
                            });
                            alert.show();
                        } else {
                            String result = jsonObject.getString("result");
                            // The match ignores case, so "Duplicate entry ..." also matches. Such
                            // a reply shows the LoginSuccessful message and loads the profile as a
                            // new registration would.
                            if (result.toLowerCase().indexOf("duplicate entry") > -1) {
                                Toast.makeText(RegisterUser.this, AppConstants.LoginSuccessful, Toast.LENGTH_SHORT).show();
                                LoadProfile();
                            } else
                                Toast.makeText(RegisterUser.this, AppConstants.ServerNotResponding, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // A reply that is not JSON, or lacks "success" or "result", ends here and
                        // closes the screen.
                        Toast.makeText(RegisterUser.this, AppConstants.NetworkError, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });

            // The request starts only when connected; otherwise nothing is sent and this method
            // shows no message.
            if (common.isNetworkConnected(this))
                networkHandler.execute(null, null, null);

        } else {
            Toast.makeText(this, AppConstants.LocationNotFetched, Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Looks the user up by the Facebook id from the intent extras and hands the first element of
     * the returned "result" array to SetUserDetail.
     */
    public void LoadProfile() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("facebookuserid", bundle.getString("FacebookId")));
        Common common = new Common();
        NetworkModel networkModel = common.ApplyRequest("get_user&", nameValuePairs, true);

        NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        JSONObject jobj = jsonArray.getJSONObject(0);
                        if (jsonArray.length() > 0) {
                            SetUserDetail(jobj);
                        }
                    } else {
                        // Any success value other than "true" closes the activity without opening
                        // MainActivity.
                        finish();
                    }

                } catch (Exception e) {
                    // SetUserDetail runs inside this try, so its exceptions also end here and
                    // close the screen.
                    finish();
                    e.printStackTrace();
                }
            }
        });

        if (common.isNetworkConnected(this))
            networkHandler.execute(null, null, null);
    }

    public void SetUserDetail(JSONObject jobj) {

        // "MyPref" is the same private store ReportUs reads the email from.
        SharedPreferences sharedpreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // A missing or non-numeric Id makes parseInt throw, which LoadProfile catches and answers
        // by finishing. For example, "42" stores 42.
        int id = Integer.parseInt(jobj.optString("Id"));
        editor.putInt("UserId", id);
        // Also kept in AppConstants.userId, which ReportUs, RequestReceive and RequestSent compare
        // with 0 to tell whether a user is registered.
        AppConstants.userId = id;
        editor.putString("Email", jobj.optString("Email"));
        // The reply key is "FacebookuserId", but it is stored under "FacebookId".
        editor.putString("FacebookId", jobj.optString("FacebookuserId"));
        editor.putString("Name", jobj.optString("Name"));
        // commit() writes synchronously, so the values are stored before MainActivity starts.
        editor.commit();

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a new task, which
        // removes this screen and the ones before it from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
