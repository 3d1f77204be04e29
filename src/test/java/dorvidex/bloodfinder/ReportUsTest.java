package dorvidex.bloodfinder;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import dorvidex.bloodfinder.Activity.ReportUs;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ReportUsTest extends Harness {
    private static ReportUs report(String email, String description) {
        ReportUs screen = open(ReportUs.class, null);
        ((EditText) screen.findViewById(R.id.emailField)).setText(email);
        ((EditText) screen.findViewById(R.id.subjectField)).setText("Wrong number");
        ((EditText) screen.findViewById(R.id.contentField)).setText(description);
        click(screen, R.id.submit);
        return screen;
    }

    private static String error(ReportUs screen, int id) {
        return ((EditText) screen.findViewById(id)).getError().toString();
    }

    @Test
    public void sendsTheReportAndClosesAfterTheThanks() {
        ReportUs screen = report("ann@example.com", "The number is wrong");
        Map<String, String> report = server.reports.get(0);
        assertEquals("Wrong number", report.get("subject"));
        assertEquals("The number is wrong", report.get("description"));
        assertEquals("ann@example.com", report.get("email"));
        assertEquals("0", report.get("id"));
        assertEquals(AppConstants.ReportUsMsg, message());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnregisteredUserNeedsAValidEmailAndEveryoneADescription() {
        assertEquals("Email is required", error(report("", "The number is wrong"), R.id.emailField));
        assertEquals("Email address is not valid", error(report("ann", "The number is wrong"), R.id.emailField));
        assertEquals("Please write your details.", error(report("ann@example.com", ""), R.id.contentField));
        assertTrue(server.reports.isEmpty());
    }

    @Test
    public void aRegisteredUserWithASavedEmailIsNotAskedForIt() {
        signIn(7, "9876");
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("Email", "ann@example.com").commit();
        ReportUs screen = report("", "The number is wrong");
        assertEquals(View.GONE, screen.findViewById(R.id.emailField).getVisibility());
        assertEquals("7", server.reports.get(0).get("id"));
    }
}
