/*
 * Search form that edits the filters held by the Users activity and AppConstants, then restarts
 * that activity's list. The context passed in must be a Users instance, because it is cast and its
 * fields are read and written directly. The location field takes AppConstants.CityState when
 * my-location is on and known, and the activity's last location otherwise; the blood group is
 * picked through BloodGroupListDialog. Pressing search copies the fields back, resets paging and
 * triggers a new fetch.
 */
package dorvidex.bloodfinder.utility;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import dorvidex.bloodfinder.Activity.Users;
import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.BloodGroupListItemClickListener;

public class SearchDialog extends Dialog {
    BloodGroupListDialog bloodGroupDialog;
    EditText bloodGroupField, location,organization;
    CheckBox currentLocationCheckbox;
    Users users;

    public SearchDialog(final Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search_dialog);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        location = (EditText) findViewById(R.id.locationField);
        organization = (EditText) findViewById(R.id.companyField);
        currentLocationCheckbox = (CheckBox) findViewById(R.id.locationCheckBox);
        bloodGroupField = (EditText) findViewById(R.id.bloodGroupField);
        users = (Users) context;
        organization.setText(users.organization);
        // Both conditions are needed: with my-location on but no geocoded CityState yet, the
        // checkbox stays unchecked and the previous typed location is shown instead.
        if (AppConstants.ApplyMyLocation && !TextUtils.isEmpty(AppConstants.CityState)) {
            currentLocationCheckbox.setChecked(true);
            location.setText(AppConstants.CityState);
        } else {
            location.setText(users.location);
        }
        currentLocationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking fills in CityState only when it is known and otherwise keeps any typed
                // text; unchecking always clears the field.
                if (isChecked) {
                    if (!TextUtils.isEmpty(AppConstants.CityState))
                        location.setText(AppConstants.CityState);
                } else {
                    location.setText("");
                }
            }
        });

        bloodGroupField.setText(AppConstants.SelectedBloodGroup);
        findViewById(R.id.bloodGroupFieldIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list dialog is built on each tap, and its callback writes the pick and
                // dismisses it, because the list dialog never closes itself.
                bloodGroupDialog = new BloodGroupListDialog(context, new BloodGroupListItemClickListener() {
                    @Override
                    public void onClickProceed(String value) {
                        bloodGroupField.setText(value);
                        bloodGroupDialog.dismiss();
                    }
                });
                bloodGroupDialog.show();
            }
        });

        findViewById(R.id.llSearch).setOnClickListener(new View.OnClickListener() {
            String bloodValue, locationValue,organizationValue;

            @Override
            public void onClick(View v) {
                bloodValue = bloodGroupField.getText().toString().trim();
                locationValue = location.getText().toString().trim();
                organizationValue = organization.getText().toString().trim();
                // An empty blood group field keeps the previous selection rather than clearing it.
                if (!bloodValue.equals(""))
                    AppConstants.SelectedBloodGroup = bloodValue;
                users.organization = organizationValue;
                users.location = locationValue;
                if (currentLocationCheckbox.isChecked())
                    AppConstants.ApplyMyLocation = true;
                else
                    AppConstants.ApplyMyLocation = false;

                // The offset is set to zero and earlier rows are cleared before SetSearchText and
                // GetUserListData run with the updated fields.
                users.offSet = 0;
                users.userList.clear();
                dismiss();
                users.SetSearchText();
                users.GetUserListData(true);
            }
        });
    }
}
