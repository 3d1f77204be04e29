package dorvidex.bloodfinder;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;

import java.util.Map;

import dorvidex.bloodfinder.Activity.FacebookLogin;
import dorvidex.bloodfinder.Activity.UserProfile;
import dorvidex.bloodfinder.Activity.Users;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendRequestTest extends Harness {
    private Users donorsWithAnn() {
        donor("Ann", "A+", "Pune", "");
        Users users = SearchTest.search("A+");
        click(SearchTest.list(users).getChildAt(0).findViewById(R.id.requestButton));
        return users;
    }

    private static View row(Users users, int id) {
        return SearchTest.list(users).getChildAt(0).findViewById(id);
    }

    @Test
    public void sendsTheRequestAndMarksTheRow() {
        int me = donor("Me", "O+", "Pune", "");
        signIn(me, "9876");
        Users users = donorsWithAnn();
        assertEquals(AppConstants.SendRequest + " to Ann?", message());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(AppConstants.RequestSent, toast());
        Map<String, Object> request = server.requests.get(0);
        assertEquals(me, request.get("SenderId"));
        assertEquals(me + 1, request.get("ReceiverId"));
        assertEquals("A+", request.get("BloodGroup"));
        assertEquals(View.VISIBLE, row(users, R.id.requestSentButton).getVisibility());
        assertEquals(View.GONE, row(users, R.id.requestButton).getVisibility());
    }

    @Test
    public void anUnregisteredUserIsSentToRegisterFirst() {
        Users users = donorsWithAnn();
        assertEquals(AppConstants.RegisterFirst, message());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(FacebookLogin.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        assertTrue(users.isFinishing());
        assertNull(lastCall("send_request"));
    }

    @Test
    public void withoutAContactNumberTheUserIsSentToTheProfile() {
        signIn(donor("Me", "O+", "Pune", ""), "");
        Users users = donorsWithAnn();
        assertEquals(AppConstants.ContactNumberRequired, message());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(UserProfile.class.getName(), shadowOf(users).getNextStartedActivity().getComponent().getClassName());
        assertNull(lastCall("send_request"));
    }

    @Test
    public void theUsersOwnRowShowsTheProfileLabel() {
        signIn(donor("Me", "A+", "Pune", ""), "9876");
        Users users = SearchTest.search("A+");
        assertEquals(View.VISIBLE, row(users, R.id.myProfile).getVisibility());
        assertEquals(View.GONE, row(users, R.id.requestButton).getVisibility());
        assertEquals(View.GONE, row(users, R.id.requestSentButton).getVisibility());
    }
}
