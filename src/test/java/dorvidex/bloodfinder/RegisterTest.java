/*
 * Robolectric tests of sign-in and registration, using FacebookSignIn.setAccount to choose the
 * account the next sign-in returns, or leaving it null for a cancelled one. Each test starts with
 * a known place and blood group list in AppConstants, as MainActivity would leave them, signs in
 * through FacebookLogin and goes on in the RegisterUser screen it starts. They cover a new
 * registration, an account already on the server, a missing blood group, a missing location and a
 * cancelled sign-in.
 */
package dorvidex.bloodfinder;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.facebook.login.FacebookSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import dorvidex.bloodfinder.Activity.FacebookLogin;
import dorvidex.bloodfinder.Activity.MainActivity;
import dorvidex.bloodfinder.Activity.RegisterUser;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends Harness {
    @Before
    public void placeDevice() {
        // The values match what MainActivity stores for a position at 18.52, 73.85 geocoded to
        // Pune, so registration has a place without running MainActivity.
        AppConstants.BloodGroupArray = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.blood_groups);
        AppConstants.Latitude = 18.52;
        AppConstants.Longitude = 73.85;
        AppConstants.CityState = "Pune Maharashtra";
        AppConstants.Country = "India";
        AppConstants.CompleteAddress = "MG Road Pune Maharashtra India";
    }

    @After
    public void signOut() {
        // The account is static, so it is cleared to keep one test's account from signing in the
        // next.
        FacebookSignIn.setAccount(null);
    }

    private RegisterUser signInAs(String facebookId) throws Exception {
        FacebookSignIn.setAccount(new JSONObject().put("id", facebookId).put("name", "Ann").put("email", "ann@example.com").put("gender", "female"));
        FacebookLogin login = open(FacebookLogin.class, null);
        click(login, R.id.loginButton);
        // Shows that FacebookLogin closed itself after handing over the account.
        assertTrue(login.isFinishing());
        // The screen is built from the Intent FacebookLogin started, extras included.
        return (RegisterUser) openNext(login);
    }

    private void save(RegisterUser register, int bloodGroupRow) {
        // The blood group list sits on the screen itself, not in a dialog; rows index the
        // eight-name array, so row 2 is "B+".
        shadowOf((ListView) register.findViewById(R.id.bloodGroupList)).performItemClick(bloodGroupRow);
        click(register, R.id.saveButton);
    }

    @Test
    public void signsInRegistersAndKeepsTheRecord() throws Exception {
        RegisterUser register = signInAs("fb-ann");
        assertEquals("Ann", text(register.findViewById(R.id.tvUserName)));
        save(register, 2);
        // The server had no users, so the new record is index 0 and gets id 1, which the
        // preferences are checked for below.
        Map<String, Object> user = server.users.get(0);
        assertEquals("B+", user.get("BloodGroup"));
        assertEquals("female", user.get("Gender"));
        assertEquals("ann@example.com", user.get("Email"));
        // Location holds the CityState from placeDevice, not the full address.
        assertEquals("Pune Maharashtra", user.get("Location"));
        assertEquals("India", user.get("Country"));
        // The record is on the server before the dialog is confirmed; the checks of local state
        // follow its positive button.
        assertEquals(AppConstants.SuccessfulRegistered, message());

        clickDialog(AlertDialog.BUTTON_POSITIVE);
        SharedPreferences prefs = register.getSharedPreferences("MyPref", 0);
        assertEquals(1, prefs.getInt("UserId", 0));
        assertEquals("ann@example.com", prefs.getString("Email", ""));
        assertEquals("fb-ann", prefs.getString("FacebookId", ""));
        assertEquals(1, AppConstants.userId);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAccountRegisteredBeforeIsLoadedInstead() throws Exception {
        // A donor registered first makes the signed-in one id 2, so a userId of 2 shows the stored
        // record was found.
        donor("Bob", "O+", "Pune", "");
        int id = donor("Ann", "A+", "Pune", "");
        // Must equal "fb-" plus the name exactly, as donor stored it.
        RegisterUser register = signInAs("fb-Ann");
        save(register, 0);
        assertEquals(AppConstants.LoginSuccessful, toast());
        // Still two users: no insert happens for a Facebook id already known.
        assertEquals(2, server.users.size());
        assertEquals(id, AppConstants.userId);
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savingWithoutABloodGroupAsksForOne() throws Exception {
        RegisterUser register = signInAs("fb-ann");
        // No row is clicked, so no group is chosen and saving stops at the toast.
        click(register, R.id.saveButton);
        assertEquals("Select Blood Group", toast());
        // lastCall gives null when the server saw no call of that name.
        assertNull(lastCall("insert_user"));
    }

    @Test
    public void withoutALocationRegistrationIsRefusedAndTheScreenCloses() throws Exception {
        // A zero latitude alone counts as no location, though Longitude and the address stay set.
        AppConstants.Latitude = 0.0;
        RegisterUser register = signInAs("fb-ann");
        save(register, 0);
        assertEquals(AppConstants.LocationNotFetched, toast());
        // The screen closes instead of waiting for a location.
        assertTrue(register.isFinishing());
        assertNull(lastCall("insert_user"));
    }

    @Test
    public void aCancelledSignInStaysOnTheScreen() {
        // No account set, so the sign-in reports a cancel.
        FacebookLogin login = open(FacebookLogin.class, null);
        click(login, R.id.loginButton);
        assertEquals(AppConstants.LoginCancelled, toast());
        assertFalse(login.isFinishing());
    }
}
