package dorvidex.bloodfinder;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import dorvidex.bloodfinder.Activity.Users;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends Harness {
    static Users search(String bloodGroup) {
        AppConstants.SelectedBloodGroup = bloodGroup;
        return open(Users.class, null);
    }

    static ListView list(Users users) {
        return (ListView) users.findViewById(R.id.userList);
    }

    @Test
    public void findsDonorsOfTheGroupInTheUsersCity() {
        donor("Ann", "A+", "MG Road Pune Maharashtra India", "");
        donor("Bob", "A+", "Andheri Mumbai Maharashtra India", "");
        donor("Cid", "B+", "Camp Pune Maharashtra India", "");
        AppConstants.CityState = "Pune Maharashtra";
        AppConstants.Country = "India";
        Users users = search("A+");
        assertEquals("Searched by: A+, Pune Maharashtra", text(users.findViewById(R.id.searchText)));
        assertEquals(1, list(users).getAdapter().getCount());
        assertEquals("Ann", text(list(users).getChildAt(0).findViewById(R.id.userName)));
        assertEquals("A+", text(list(users).getChildAt(0).findViewById(R.id.userBloodgroup)));
    }

    @Test
    public void theSearchDialogNarrowsByTypedPlaceAndOrganization() {
        donor("Ann", "A+", "MG Road Pune Maharashtra India", "KEM");
        donor("Bob", "A+", "Andheri Mumbai Maharashtra India", "KEM Hospital");
        donor("Dan", "A+", "Bandra Mumbai Maharashtra India", "");
        AppConstants.CityState = "Pune Maharashtra";
        Users users = search("A+");
        click(users, R.id.searchDonar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.locationCheckBox)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.locationField)).setText("mumbai");
        ((EditText) dialog.findViewById(R.id.companyField)).setText("kem");
        click(dialog.findViewById(R.id.llSearch));
        assertFalse(AppConstants.ApplyMyLocation);
        assertEquals("Searched by: A+, mumbai, kem", text(users.findViewById(R.id.searchText)));
        assertEquals(1, list(users).getAdapter().getCount());
        assertEquals("Bob", text(list(users).getChildAt(0).findViewById(R.id.userName)));
        // The rows fit on the screen: nothing asked for a second page, so an empty search shows so.
        click(users, R.id.searchDonar);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.locationField)).setText("delhi");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llSearch));
        assertEquals(View.VISIBLE, users.findViewById(R.id.llNoUserData).getVisibility());
        assertEquals(View.GONE, users.findViewById(R.id.lluserList).getVisibility());
    }

    @Test
    public void anEmptyFirstPageShowsTheNoDataLayout() {
        donor("Ann", "A+", "Pune", "");
        Users users = search("O-");
        assertEquals(View.VISIBLE, users.findViewById(R.id.llNoUserData).getVisibility());
        assertEquals(View.GONE, users.findViewById(R.id.lluserList).getVisibility());
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() {
        for (int i = 0; i < 31; i++)
            donor("Donor" + i, "A+", "Pune", "");
        Users users = search("A+");
        assertEquals(30, list(users).getAdapter().getCount());
        list(users).setSelection(29);
        settle();
        assertEquals(31, list(users).getAdapter().getCount());
        boolean askedForOffset30 = false;
        for (Map<String, String> call : server.calls)
            askedForOffset30 |= "search_user".equals(call.get("request")) && "30".equals(call.get("offset"));
        assertTrue(askedForOffset30);
        assertEquals(View.VISIBLE, users.findViewById(R.id.lluserList).getVisibility());
    }

    @Test
    public void aPageNotSentOrFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        for (int i = 0; i < 31; i++)
            donor("Donor" + i, "A+", "Pune", "");
        Users users = search("A+");
        ConnectivityManager cm = (ConnectivityManager) users.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToTheEnd(users);
        assertEquals(AppConstants.NoInternetMsg, message());
        shadowOf(cm).setActiveNetworkInfo(online);
        server.stop();
        scrollToTheEnd(users);
        assertEquals(AppConstants.ServerNotResponding, toast());
        AppConstants.BASE_URL = server.start();
        scrollToTheEnd(users);
        assertEquals(31, list(users).getAdapter().getCount());
    }

    private static void scrollToTheEnd(Users users) {
        list(users).setSelection(0);
        settle();
        list(users).setSelection(29);
        settle();
    }

    @Test
    public void aRecycledRowShowsNoTextOfTheDonorBefore() {
        donor("Ann", "A+", "Pune", "");
        donor("", "B+", "", "");
        Users users = search("A+");
        click(users, R.id.searchDonar);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.bloodGroupField)).setText("B+");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.llSearch));
        assertEquals("", text(list(users).getChildAt(0).findViewById(R.id.userName)));
        assertEquals("", text(list(users).getChildAt(0).findViewById(R.id.userLocation)));
        assertEquals("B+", text(list(users).getChildAt(0).findViewById(R.id.userBloodgroup)));
    }

    @Test
    public void aDeactivatedUserIsToldSoAndGetsNoRequestButtons() {
        int me = donor("Me", "O+", "Pune", "");
        signIn(me, "9876");
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putBoolean("IsActive", false).commit();
        donor("Ann", "A+", "Pune", "");
        Users users = search("A+");
        assertEquals(AppConstants.IsActiveMsg, message());
        assertEquals(View.GONE, list(users).getChildAt(0).findViewById(R.id.requestButton).getVisibility());
        assertEquals(View.GONE, list(users).getChildAt(0).findViewById(R.id.requestSentButton).getVisibility());
    }
}
