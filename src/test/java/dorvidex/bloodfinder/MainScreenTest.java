/*
 * Robolectric tests of the main screen on a simulated device: each test starts with a cached GPS
 * position at 18.52, 73.85, and the shadow geocoder below turns any coordinates into one fixed
 * address in Pune. The first test holds the location permission from the start, checks the shared
 * AppConstants values and then walks each button; the second starts without it, so the place must
 * be read only after the granted result is handed back. Harness resets AppConstants after each
 * test, so values don't carry over.
 */
package dorvidex.bloodfinder;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import dorvidex.bloodfinder.Activity.FacebookLogin;
import dorvidex.bloodfinder.Activity.MainActivity;
import dorvidex.bloodfinder.Activity.ReportUs;
import dorvidex.bloodfinder.Activity.RequestReceive;
import dorvidex.bloodfinder.Activity.Users;
import dorvidex.bloodfinder.utility.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Makes every Geocoder in these tests answer with the address below instead of a real lookup.
 */
@Config(shadows = MainScreenTest.PuneGeocoder.class)
public class MainScreenTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void placeDevice() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // Only the GPS provider has a position, so GetLocation never reaches the network fallback.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The device's geocoder, which places every fix in Pune. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "MG Road");
            address.setLocality("Pune");
            address.setAdminArea("Maharashtra");
            address.setCountryName("India");
            return Collections.singletonList(address);
        }
    }

    private static String started(MainActivity main) {
        // getNextStartedActivity removes the Intent it returns, so calling it after each click
        // checks that click's own screen.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadsGroupsAndPlaceAndLeadsToEveryJob() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = open(MainActivity.class, null);
        // Eight names in the resource array; row 2 of the dialog is expected to be "B+" below.
        assertEquals(8, AppConstants.BloodGroupArray.length);
        assertEquals(18.52, AppConstants.Latitude, 0);
        assertEquals(73.85, AppConstants.Longitude, 0);
        // Parts joined with spaces: locality and admin area make CityState; the address line,
        // locality, admin area and country make CompleteAddress.
        assertEquals("Pune Maharashtra", AppConstants.CityState);
        assertEquals("India", AppConstants.Country);
        assertEquals("MG Road Pune Maharashtra India", AppConstants.CompleteAddress);

        click(main, R.id.findDonorsButton);
        // The click on row 2 goes through the dialog's listener to onClickProceed with that row's
        // text.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bloodGroupList)).performItemClick(2);
        assertEquals("B+", AppConstants.SelectedBloodGroup);
        assertEquals(Users.class.getName(), started(main));
        // Harness leaves userId at zero, so this leads to sign-in rather than the profile.
        click(main, R.id.profileButton);
        assertEquals(FacebookLogin.class.getName(), started(main));
        click(main, R.id.reportUsButton);
        assertEquals(ReportUs.class.getName(), started(main));
        click(main, R.id.requestsReceivedButton);
        // click settles the main looper, so the committed replace has run by the time the
        // container is checked.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.requestContainer) instanceof RequestReceive);
    }

    @Test
    public void asksForTheLocationPermissionAndReadsThePlaceWhenGranted() {
        MainActivity main = open(MainActivity.class, null);
        // Without permission nothing was read at creation, so Latitude keeps the reset value of
        // zero.
        assertEquals(0.0, AppConstants.Latitude, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Granted in the shadow before the result is delivered, as on a device where the user
        // accepted the prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivered by hand with the request code the screen itself used, so the code check in
        // onRequestPermissionsResult passes.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Pune Maharashtra", AppConstants.CityState);
    }
}
