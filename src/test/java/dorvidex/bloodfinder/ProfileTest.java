/*
 * Robolectric tests of the profile screen against the loopback server replacement: a donor is
 * created on the server, the device is signed in as that donor, and the screen must show the
 * stored record. The first test edits blood group, contact number and organization and checks the
 * server record, the screen and the saved preferences. The second marks the donor inactive on the
 * server and checks the red deactivated state.
 */
package dorvidex.bloodfinder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import dorvidex.bloodfinder.Activity.UserProfile;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ProfileTest extends Harness {
    @Test
    public void showsTheRecordAndSavesTheChanges() {
        // MainActivity normally sets this; opening UserProfile directly skips that screen, so the
        // test fills it.
        AppConstants.BloodGroupArray = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.blood_groups);
        // donor then sets the contact number to "98" plus the id, so the first donor's number is
        // "981".
        int id = donor("Ann", "A+", "Pune", "KEM");
        // The preference holds an empty number, so the contact shown below can only come from the
        // server's record.
        signIn(id, "");
        UserProfile profile = open(UserProfile.class, null);
        assertEquals("Ann", text(profile.findViewById(R.id.nameField)));
        assertEquals("A+", text(profile.findViewById(R.id.bloodField)));
        assertEquals("98" + id, text(profile.findViewById(R.id.contactDisplayField)));
        assertEquals("KEM", text(profile.findViewById(R.id.organizationDisplayField)));
        assertEquals("Active", text(profile.findViewById(R.id.isActiveField)));

        // Row 7 is the last of the eight groups, which the server later holds as "O-".
        click(profile, R.id.editBloodGroupBtn);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bloodGroupList)).performItemClick(null, 7, 7);
        click(profile, R.id.editContactBtn);
        // The edit button swaps the read-only row for an input row.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.contactLayout).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.contactDisplayLayout).getVisibility());
        ((EditText) profile.findViewById(R.id.contactField)).setText("12345");
        click(profile, R.id.editOrganizationBtn);
        ((EditText) profile.findViewById(R.id.companyField)).setText("ruby hall");
        // Typed as "ruby hall", the organization arrives as "Ruby hall" with only the first letter
        // raised, and the input rows close again after saving.
        click(profile, R.id.saveButton);

        assertEquals(AppConstants.UpdatedProfile, toast());
        // The first donor is index 0 in the server's list, with id 1.
        Map<String, Object> user = server.users.get(0);
        assertEquals("O-", user.get("BloodGroup"));
        assertEquals("12345", user.get("ContactNumber"));
        assertEquals("Ruby hall", user.get("Organization"));
        assertEquals("Ruby hall", text(profile.findViewById(R.id.organizationDisplayField)));
        assertEquals(View.GONE, profile.findViewById(R.id.contactLayout).getVisibility());
        // The new number is also kept locally under ContactNumber.
        assertEquals("12345", profile.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("ContactNumber", ""));
    }

    @Test
    public void aDeactivatedUserIsShownInRed() {
        int id = donor("Ann", "A+", "Pune", "");
        // Changed on the server's record directly, so the screen can learn of it only from the
        // reply it loads.
        server.users.get(0).put("IsActive", 0);
        signIn(id, "");
        UserProfile profile = open(UserProfile.class, null);
        TextView active = (TextView) profile.findViewById(R.id.isActiveField);
        assertEquals("Deactivated", active.getText().toString());
        assertEquals(Color.RED, active.getCurrentTextColor());
        assertEquals(AppConstants.IsActiveMsg, toast());
        // The default of true makes a missing IsActive key fail this check.
        assertFalse(profile.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("IsActive", true));
    }
}
