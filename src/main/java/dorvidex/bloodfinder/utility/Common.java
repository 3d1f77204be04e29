/*
 * Groups helpers called from activities: building a NetworkModel for an API call, checking
 * connectivity with an alert, reverse-geocoding a position into the shared address fields of
 * AppConstants, turning a JSON request-list response into RequestListModel rows, and loading a
 * banner ad. Each instance method takes the caller's Activity as a parameter, and none of them
 * reads the public activity field. Results come back as return values, except the address, which
 * is passed through AppConstants.
 */
package dorvidex.bloodfinder.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.model.RequestListModel;

public class Common {

    public Activity activity;

    /**
     * Builds a request description without sending it; encodedString is appended to BASE_URL, and
     * every request is set to show a progress message.
     */
    public NetworkModel ApplyRequest(String encodedString, List nameValuePairs, boolean requestTypeGet) {
        NetworkModel model = new NetworkModel();
        model.setUrl(AppConstants.BASE_URL + encodedString);
        model.setRequestTypeGet(requestTypeGet);
        model.setProgressBarEnable(true);
        model.setProgressMessage("Please wait...");
        model.setParams(nameValuePairs);

        return model;
    }

    /**
     * Returns false when there is no active network and also shows an alert whose Ok button does
     * nothing, so callers only need to stop on false.
     */
    public boolean isNetworkConnected(Activity activity) {
        boolean status = true;

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null) {
            status = false;
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(AppConstants.NoInternetMsg);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.show();
        }
        return status;
    }


    /**
     * Reverse-geocodes a single result into AppConstants. Each optional part gets a leading space
     * only when present, and the joined text is then trimmed: locality Leeds, admin area England
     * and no sub-locality give CityState "Leeds England". Any failure, including an empty geocoder
     * result at get(0), is swallowed and leaves the earlier values untouched.
     */
    public void GetCompleteAddress(Activity activity, double latitude, double longitude) {
        Geocoder geocoder;
        List<Address> addresses;
        try {
            geocoder = new Geocoder(activity, Locale.getDefault());

            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            final Address add = addresses.get(0);

            String address = add.getAddressLine(0);
            String city = TextUtils.isEmpty(add.getLocality()) ? "" : " " + add.getLocality();
            String area = TextUtils.isEmpty(add.getSubLocality()) ? "" : " " + add.getSubLocality();
            String state = TextUtils.isEmpty(add.getAdminArea()) ? "" : " " + add.getAdminArea();
            String country = TextUtils.isEmpty(add.getCountryName()) ? "" : " " + add.getCountryName();

            AppConstants.Country = country.trim();
            AppConstants.CityState = (city + state).trim();
            AppConstants.CompleteAddress = (address + area + city + state + country).trim();
        } catch (Exception ex) {

        }
    }

    /**
     * Appends one row per result entry to the given list and returns that same list. activityName
     * decides the view: "requestreceive", in any letter case, takes the sender name and contact
     * number, and anything else takes the receiver name. A success flag other than "true", or a
     * parse error midway, stops early and keeps the rows already added.
     */
    public static ArrayList<RequestListModel> BindRequestActivityData(ArrayList<RequestListModel> requestedUserList, String response, String activityName){
        try {

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.getString("success").equals("true")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    RequestListModel model = new RequestListModel();
                    model.setId(jobj.getInt("Id"));
                    boolean receiveRequest = activityName.toLowerCase().equals("requestreceive");
                    model.setSender(jobj.optString(receiveRequest ? "SenderName" : "ReceiverName"));
                    model.setBloodGroup(jobj.optString("BloodGroup"));
                    model.setLocation(jobj.optString("Location"));
                    if (receiveRequest)
                        model.setContactNumber(jobj.optString("SenderContactNumber"));

                    if (!jobj.optString("Date").isEmpty()) {
                        try {
                            // The server time is read as UTC and shown in device time, so a UTC
                            // value of 18:30:00 prints as 12:00 AM of the next day on a device at
                            // UTC+5:30.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
                            Date d = sdf.parse(jobj.optString("Date"));
                            output.setTimeZone(TimeZone.getDefault());
                            String requiredDate = output.format(d);

                            if (receiveRequest)
                                model.setSentOn("Received On: " + requiredDate);
                            else
                                model.setSentOn("Sent On: " + requiredDate);
                        } catch (Exception e) {

                        }
                    }
                    // The row is added even when the date is missing or unparseable; SentOn then
                    // stays unset.
                    requestedUserList.add(model);
                }
            }
        } catch (Exception ex) {

        }
        return requestedUserList;
    }
    /**
     * Looks up the ad view inside db_view when one is given, otherwise in the activity's own
     * layout, then loads a default ad request.
     */
    public void DisplayAds(Activity activity, View db_view) {
        AdView adView;
        if(db_view!=null) {
            adView = (AdView) db_view.findViewById(R.id.adView);
        }
        else {
            adView = (AdView) activity.findViewById(R.id.adView);
        }
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
    }
}
