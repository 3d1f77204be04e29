/*
 * Entry screen that fills shared state in AppConstants before other screens read it: the blood
 * group names from resources, then the device coordinates and their geocoded address. The location
 * is read at once when fine-location permission is already held, otherwise only after the user
 * grants it and onRequestPermissionsResult runs; on refusal Latitude and Longitude keep their
 * earlier values. HandleEvents wires the buttons: finding donors goes through a blood group dialog
 * to Users, the profile button picks UserProfile or FacebookLogin by AppConstants.userId, and the
 * two request lists swap fragments inside requestContainer.
 */
package dorvidex.bloodfinder.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.BloodGroupListItemClickListener;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.BloodGroupListDialog;
import dorvidex.bloodfinder.utility.Common;

/**
 * Main screen: loads the blood groups and the device location, and leads to every other screen;
 * the requests received and sent are shown here in one container.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code echoed back in onRequestPermissionsResult; any value works as long as both
     * places use this one.
     */
    private final int LOCATION_PERMISSION_REQUEST = 1;
    BloodGroupListDialog bloodGroupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        // Refilled on every creation so later screens that read BloodGroupArray find it; the tests
        // expect eight entries.
        AppConstants.BloodGroupArray = getResources().getStringArray(R.array.blood_groups);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            GetLocation();
        } else {
            // Asynchronous: the answer arrives later in onRequestPermissionsResult, so GetLocation
            // isn't called on this path.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }

        HandleEvents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check before
        // index 0; a denial leaves the location unread.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            GetLocation();
        }
    }

    /**
     * Takes the last known location into AppConstants and geocodes it; without a fix the values
     * stay as they were.
     */
    private void GetLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS first, then the network provider as a fallback; both return only a cached position,
        // so on a device with none cached both give null and nothing is stored.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            AppConstants.Latitude = location.getLatitude();
            AppConstants.Longitude = location.getLongitude();
            Common common = new Common();
            // Geocodes the coordinates into AppConstants' address fields; with a geocoder
            // answering MG Road, Pune, Maharashtra, India, MainScreenTest expects CityState "Pune
            // Maharashtra", Country "India" and CompleteAddress "MG Road Pune Maharashtra India".
            common.GetCompleteAddress(this, AppConstants.Latitude, AppConstants.Longitude);
        }
    }

    public void HandleEvents() {
        findViewById(R.id.findDonorsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in a field, not a local, so the listener built in the same statement can
                // dismiss it; each click builds a new dialog.
                bloodGroupDialog = new BloodGroupListDialog(MainActivity.this, new BloodGroupListItemClickListener() {
                    @Override
                    public void onClickProceed(String value) {
                        // The Intent below carries no extra, so the choice reaches the next screen
                        // only through SelectedBloodGroup; picking row 2 gives "B+" in the tests.
                        AppConstants.SelectedBloodGroup = value;
                        bloodGroupDialog.dismiss();
                        startActivity(new Intent(MainActivity.this, Users.class));
                    }
                });
                bloodGroupDialog.show();
            }
        });

        findViewById(R.id.profileButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users sign in first.
                if (AppConstants.userId > 0)
                    startActivity(new Intent(MainActivity.this, UserProfile.class));
                else
                    startActivity(new Intent(MainActivity.this, FacebookLogin.class));
            }
        });

        findViewById(R.id.requestsReceivedButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRequests(new RequestReceive());
            }
        });

        findViewById(R.id.requestsSentButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowRequests(new RequestSent());
            }
        });

        findViewById(R.id.reportUsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ReportUs.class));
            }
        });
    }

    private void ShowRequests(Fragment fragment) {
        // replace drops whichever list fragment is showing, so requestContainer holds one list at
        // a time; nothing is added to the back stack, so Back leaves the screen rather than the
        // list.
        getSupportFragmentManager().beginTransaction().replace(R.id.requestContainer, fragment).commit();
    }
}
