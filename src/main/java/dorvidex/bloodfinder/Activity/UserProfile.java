/*
 * Profile screen: on open it loads the user's record with a get_user request, fills the views, and
 * stores the active flag, Facebook id and email in the "MyPref" preferences. Contact number and
 * organization each have a display card and an edit card, and the edit and cancel buttons switch
 * between them. Blood group is chosen from a list dialog. Save writes the contact number to
 * preferences and sends update_user with all four fields; on success the edit cards close and the
 * display texts take the entered values. The profile picture is loaded from the Facebook Graph
 * picture URL using the Facebook id already in preferences.
 */
package dorvidex.bloodfinder.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.BloodGroupListItemClickListener;
import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.network.NetworkHandler;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.BloodGroupListDialog;
import dorvidex.bloodfinder.utility.Common;

public class UserProfile extends AppCompatActivity {

    SharedPreferences sharedpreferences;
    /**
     * Holds every view this screen reads or changes; its fields are looked up when it is
     * constructed.
     */
    ViewHolder viewHolder;
    BloodGroupListDialog bloodGroupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        getSupportActionBar().hide();
        // Must come after setContentView, because ViewHolder calls findViewById in its field
        // initializers; earlier, every field would be null.
        viewHolder = new ViewHolder();
        sharedpreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Asynchronous; the views are filled only when the response arrives.
        FetchUserData();

        // Keeps the soft keyboard closed when the screen opens, even though EditTexts are present.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        );
        HandleEvents();

        final Common c = new Common();
        c.DisplayAds(this, null);

        /*Code for display Profile Pic*/

        ImageView profilePic = (ImageView) findViewById(R.id.profilePic);
        // FetchUserData has not answered yet at this point, so this reads the id saved by an
        // earlier fetch. With none saved the id is empty, and if the image cannot be loaded
        // Picasso shows the userprofile drawable instead.
        String fId = sharedpreferences.getString("FacebookId", "");
        String url = "https://graph.facebook.com/" + fId + "/picture?type=large";

        Picasso.with(this).load(url).error(R.drawable.userprofile).into(profilePic);

    }

    /**
     * Wires the save button, the blood-group picker and the edit/cancel toggles for the contact
     * and organization cards.
     */
    public void HandleEvents() {
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The blood group comes from the display text, which only the picker dialog or the
                // fetched record sets.
                String bloodValue = viewHolder.bgField.getText().toString().trim();
                String contactNumber = viewHolder.contactField.getText().toString().trim();
                String company = viewHolder.companyField.getText().toString().trim();
                // Capitalizes only the first letter, for example "red cross" becomes "Red cross".
                // The empty check avoids substring on an empty string.
                if (!company.isEmpty())
                    company = company.substring(0, 1).toUpperCase() + company.substring(1);

                // The contact number is saved locally before the request is sent and stays saved
                // even if the server rejects the update.
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("ContactNumber", contactNumber);
                editor.commit();

                List<NameValuePair> nameValuePairs = new ArrayList<>();

                nameValuePairs.add(new BasicNameValuePair("bloodgroup", bloodValue));
                nameValuePairs.add(new BasicNameValuePair("contactnumber", contactNumber));
                nameValuePairs.add(new BasicNameValuePair("organization", company));
                // The user id is the one Splash loaded from preferences into AppConstants.
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(AppConstants.userId)));

                SendRequestForUpdate(nameValuePairs);

            }
        });

        findViewById(R.id.editBloodGroupBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A new dialog is built on each click. It is kept in a field so the callback can
                // dismiss it, and the chosen value is sent to the server only on Save.
                bloodGroupDialog = new BloodGroupListDialog(UserProfile.this, new BloodGroupListItemClickListener() {
                    @Override
                    public void onClickProceed(String value) {
                        viewHolder.bgField.setText(value);
                        bloodGroupDialog.dismiss();

                    }
                });
                bloodGroupDialog.show();
            }
        });

        findViewById(R.id.editContactBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the edit card in place of the display card.
                viewHolder.contactLayout.setVisibility(View.VISIBLE);
                viewHolder.contactDisplayLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.cancelContactBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only swaps the cards back and leaves any typed text in the field, so a
                // later Save still sends it.
                viewHolder.contactLayout.setVisibility(View.GONE);
                viewHolder.contactDisplayLayout.setVisibility(View.VISIBLE);

            }
        });

        findViewById(R.id.editOrganizationBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.organizationLayout.setVisibility(View.VISIBLE);
                viewHolder.organizationDisplayLayout.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.cancelOrganizationBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.organizationLayout.setVisibility(View.GONE);
                viewHolder.organizationDisplayLayout.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Receives the pairs built by the save handler and sends them as an update_user request.
     */
    private void SendRequestForUpdate(List nameValuePairs) {

        final Common c = new Common();
        NetworkModel networkModel = c.ApplyRequest("update_user&", nameValuePairs, true);

        NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        Toast.makeText(UserProfile.this, AppConstants.UpdatedProfile, Toast.LENGTH_SHORT).show();

                        // On success both sections return to display mode whether or not they were
                        // being edited.
                        viewHolder.organizationLayout.setVisibility(View.GONE);
                        viewHolder.organizationDisplayLayout.setVisibility(View.VISIBLE);
                        viewHolder.contactLayout.setVisibility(View.GONE);
                        viewHolder.contactDisplayLayout.setVisibility(View.VISIBLE);

                        // The display texts are rebuilt from the current fields with the same
                        // capitalization as the save handler, not from any data in the response.
                        String contactNumber = viewHolder.contactField.getText().toString().trim();
                        String company = viewHolder.companyField.getText().toString().trim();
                        if (!company.isEmpty())
                            company = company.substring(0, 1).toUpperCase() + company.substring(1);

                        viewHolder.contactDisplayField.setText(contactNumber);
                        viewHolder.companyDisplayField.setText(company);


                    } else {
                        Toast.makeText(UserProfile.this, AppConstants.SaveFailed, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(UserProfile.this, AppConstants.ServerNotResponding, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With no network nothing is sent and no message appears.
        if (c.isNetworkConnected(this))
            networkHandler.execute(null, null, null);
    }

    /**
     * Loads the current user's record by AppConstants.userId and copies it into the views and
     * preferences.
     */
    public void FetchUserData() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(AppConstants.userId)));

        final Common c = new Common();
        NetworkModel networkModel = c.ApplyRequest("get_user&", nameValuePairs, true);

        NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // optJSONObject returns null for an empty array, and the length check
                        // below keeps the null row from being used.
                        JSONObject jobj = jsonArray.optJSONObject(0);
                        if (jsonArray.length() > 0) {

                            // optString already gives "" for a missing name, so both branches of
                            // the ternary show the same text.
                            viewHolder.nameField.setText(!TextUtils.isEmpty(jobj.optString("Name")) ? jobj.optString("Name") : "");

                            String bgData = jobj.optString("BloodGroup");
                            if (!TextUtils.isEmpty(bgData))
                                viewHolder.bgField.setText(bgData);

                            String contactNumberData = jobj.optString("ContactNumber");

                            // A JSON null comes back from optString as the text "null", so that
                            // value is skipped just as an empty one is.
                            if (!TextUtils.isEmpty(contactNumberData) && !"null".equals(contactNumberData)) {
                                viewHolder.contactField.setText(contactNumberData);
                                viewHolder.contactDisplayField.setText(contactNumberData);
                            }

                            String orgData = jobj.optString("Organization");
                            if (!TextUtils.isEmpty(orgData) && !"null".equals(orgData)) {
                                viewHolder.companyField.setText(orgData);
                                viewHolder.companyDisplayField.setText(orgData);
                            }
                            // A missing IsActive reads as 0 and is shown as deactivated.
                            int active = jobj.optInt("IsActive");

                            SharedPreferences.Editor editor = sharedpreferences.edit();

                            // Each branch sets the label, its color and the stored IsActive flag,
                            // so the flag always matches what is shown.
                            if (active == 0) {
                                viewHolder.activeField.setText("Deactivated");
                                viewHolder.activeField.setTextColor(Color.RED);
                                Toast.makeText(UserProfile.this, AppConstants.IsActiveMsg, Toast.LENGTH_SHORT).show();
                                editor.putBoolean("IsActive", false);
                            } else {
                                viewHolder.activeField.setText("Active");
                                viewHolder.activeField.setTextColor(Color.parseColor("#388E3C"));
                                editor.putBoolean("IsActive", true);
                            }

                            // Stored for the profile picture the next time this screen opens.
                            editor.putString("FacebookId", jobj.optString("FacebookuserId"));
                            editor.putString("Email", jobj.optString("Email"));
                            // commit writes synchronously on the main thread before the callback
                            // returns.
                            editor.commit();
                        }

                    } else {
                        // A response with success other than "true" shows the same message as a
                        // parse failure.
                        Toast.makeText(UserProfile.this, AppConstants.NetworkError, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(UserProfile.this, AppConstants.NetworkError, Toast.LENGTH_SHORT).show();
                }

            }
        });

        if (c.isNetworkConnected(this))
            networkHandler.execute(null, null, null);

    }

    /**
     * Inner class, so its field initializers call the activity's findViewById; constructing it
     * before setContentView would leave every view null.
     */
    class ViewHolder {
        TextView contactDisplayField = (TextView) findViewById(R.id.contactDisplayField);
        TextView companyDisplayField = (TextView) findViewById(R.id.organizationDisplayField);
        TextView nameField = (TextView) findViewById(R.id.nameField);
        TextView activeField = (TextView) findViewById(R.id.isActiveField);
        TextView bgField = (TextView) findViewById(R.id.bloodField);
        EditText contactField = (EditText) findViewById(R.id.contactField);
        EditText companyField = (EditText) findViewById(R.id.companyField);
        CardView contactLayout = (CardView) findViewById(R.id.contactLayout);
        CardView contactDisplayLayout = (CardView) findViewById(R.id.contactDisplayLayout);
        CardView organizationDisplayLayout = (CardView) findViewById(R.id.organizationDisplayLayout);
        CardView organizationLayout = (CardView) findViewById(R.id.organizationLayout);
    }
}
