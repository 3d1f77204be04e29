package dorvidex.bloodfinder;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import api.ApiServer;
import dorvidex.bloodfinder.Activity.MainActivity;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RequestsTest extends Harness {
    private final TimeZone zone = TimeZone.getDefault();
    private int ann, me;

    @Before
    public void annAskedMe() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ann = donor("Ann", "A+", "Camp Pune", "");
        me = donor("Me", "B+", "MG Road Pune", "");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void request(int sender, int receiver) {
        server.requests.add(ApiServer.row("Id", 1, "SenderId", sender, "ReceiverId", receiver, "BloodGroup", "A+", "Date", "2026-01-15 20:30:00"));
    }

    private static MainActivity show(int button) {
        MainActivity main = open(MainActivity.class, null);
        click(main, button);
        return main;
    }

    private static View row(MainActivity main, int id) {
        return ((ListView) main.findViewById(R.id.requestList)).getChildAt(0).findViewById(id);
    }

    @Test
    public void listsRequestsReceivedAndCallsTheSender() {
        request(ann, me);
        signIn(me, "9876");
        MainActivity main = show(R.id.requestsReceivedButton);
        assertEquals("Ann", text(row(main, R.id.senderName)));
        assertEquals("A+", text(row(main, R.id.bloodGroup)));
        assertEquals("Location: Camp Pune", text(row(main, R.id.location)));
        assertEquals("Received On: 16-01-2026 02:00 AM", text(row(main, R.id.date)));
        assertEquals("98" + ann, text(row(main, R.id.ContactNumber)));

        click(row(main, R.id.ContactNumber));
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(row(main, R.id.ContactNumber));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:98" + ann, call.getDataString());
    }

    @Test
    public void listsRequestsSent() {
        request(me, ann);
        signIn(me, "9876");
        MainActivity main = show(R.id.requestsSentButton);
        assertEquals("Ann", text(row(main, R.id.senderName)));
        assertEquals("Location: Camp Pune", text(row(main, R.id.location)));
        assertEquals("Sent On: 16-01-2026 02:00 AM", text(row(main, R.id.date)));
        assertEquals(View.GONE, row(main, R.id.llcontact).getVisibility());
    }

    @Test
    public void anUnregisteredUserIsAskedToRegister() {
        request(ann, me);
        show(R.id.requestsReceivedButton);
        assertEquals(AppConstants.RegisterFirst, toast());
        assertNull(lastCall("get_request"));
    }

    @Test
    public void noRequestsShowTheNoDataLayouts() {
        signIn(ann, "9876");
        MainActivity main = show(R.id.requestsReceivedButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llNoRequestData).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llListData).getVisibility());
        click(main, R.id.requestsSentButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.llNoSentRequestData).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llSentListData).getVisibility());
    }
}
