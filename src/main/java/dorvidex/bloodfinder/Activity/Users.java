/*
 * Shows a paged list of users that match the current blood group, location and organization
 * filters, and loads more rows as the list is scrolled. onCreate gives the adapter the same
 * userList object, writes the filter summary, loads the first page with a progress bar, and
 * registers the load-more listener for later pages. Each load goes through GetUserListData, which
 * builds its parameters with AddParams from offSet and the filters and sends them through
 * NetworkHandler. onSuccess appends the parsed rows to userList and refreshes the adapter. offSet
 * and showNoDataLayout must be set before GetUserListData runs, because AddParams and onSuccess
 * read them.
 */
package dorvidex.bloodfinder.Activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.adapter.UserListAdapter;
import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.model.UserModel;
import dorvidex.bloodfinder.network.NetworkHandler;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.Common;
import dorvidex.bloodfinder.utility.SearchDialog;

public class Users extends AppCompatActivity {
    /**
     * Holds the same userList reference, so rows that onSuccess appends appear once
     * notifyAdapterForUser runs.
     */
    private UserListAdapter adapter;
    LoadMoreListView userListView;
    /**
     * Collects the rows of every page loaded so far; this class only appends to it and never
     * clears it.
     */
    public ArrayList<UserModel> userList = new ArrayList<>();
    private SearchDialog searchDialog;
    /**
     * Paging offset sent to the server: the number of rows already held, so pages of 30 rows ask
     * for 0, 30, 60 and a page that failed or was not sent is asked for again.
     */
    public int offSet = 0;
    /**
     * Optional filter; when empty it is left out of both the request and the search label.
     */
    public String location = "";
    public String organization = "";
    SharedPreferences sharedpreferences;
    /**
     * True only for the first load. Load-more sets it false, so an empty later page keeps the rows
     * already shown instead of switching to the no-data layout.
     */
    private boolean showNoDataLayout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        getSupportActionBar().hide();

        // UserListAdapter reads the same "MyPref" file for IsActive and ContactNumber.
        sharedpreferences = getSharedPreferences("MyPref", MODE_PRIVATE);

        userListView = (LoadMoreListView) findViewById(R.id.userList);
        adapter = new UserListAdapter();
        // init runs before setAdapter, so getCount already sees the list when the view first asks
        // for it.
        adapter.init(this, userList);

        userListView.setAdapter(adapter);

        // location and organization are still empty here, so the label shows the blood group and,
        // if applied, CityState.
        SetSearchText();

        searchDialog = new SearchDialog(this);

        // First page: offSet is still 0 and the progress bar is shown.
        GetUserListData(true);

        userListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Set before the request because AddParams reads offSet; e.g. the second page asks
                // for offset 30, the third for 60.
                offSet = userList.size();
                showNoDataLayout = false;
                GetUserListData(false);
            }
        });

        findViewById(R.id.searchDonar).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // Any exception thrown while showing the search dialog is swallowed.
                    searchDialog.show();

                } catch (Exception e) {
                }
            }
        });

        CheckIsActive();

    }

    /**
     * A missing IsActive key counts as active. An inactive account gets an alert with no buttons,
     * but the list still loads.
     */
    private void CheckIsActive() {
        boolean active = sharedpreferences.getBoolean("IsActive", true);
        if (!active) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(AppConstants.IsActiveMsg);
            alert.show();
        }
    }


    /**
     * Always sends bloodgroup, offset and senderid. country and organization are sent only when
     * non-empty. fulladdress comes from CityState when ApplyMyLocation is set and CityState is
     * non-empty; otherwise it comes from location, or is left out if that is empty too.
     */
    private List<NameValuePair> AddParams() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("bloodgroup", AppConstants.SelectedBloodGroup));
        nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offSet)));
        nameValuePairs.add(new BasicNameValuePair("senderid", String.valueOf(AppConstants.userId)));
        if (!TextUtils.isEmpty(AppConstants.Country)) {
            nameValuePairs.add(new BasicNameValuePair("country", AppConstants.Country));
        }

        if (AppConstants.ApplyMyLocation && !TextUtils.isEmpty(AppConstants.CityState)) {
            nameValuePairs.add(new BasicNameValuePair("fulladdress", AppConstants.CityState));
        } else if (!TextUtils.isEmpty(location)) {
            nameValuePairs.add(new BasicNameValuePair("fulladdress", location));
        }

        if (!TextUtils.isEmpty(organization)) {
            nameValuePairs.add(new BasicNameValuePair("organization", organization));
        }

        return nameValuePairs;
    }

    /**
     * Follows the same fulladdress choice as AddParams. For example, blood group "B+", no location
     * and organization "Org" gives "Searched by: B+, Org".
     */
    public void SetSearchText() {
        String searchText = "Searched by: ";
        searchText += AppConstants.SelectedBloodGroup + ", ";
        if (AppConstants.ApplyMyLocation && !AppConstants.CityState.isEmpty()) {
            searchText += AppConstants.CityState + ", ";
        } else if (!TextUtils.isEmpty(location)) {
            searchText += location + ", ";
        }
        if (!TextUtils.isEmpty(organization)) {
            searchText += organization + ", ";
        }

        // drop the trailing ", "
        searchText = searchText.substring(0, searchText.length() - 2);

        TextView searchTextField = (TextView) findViewById(R.id.searchText);
        searchTextField.setText(searchText);

    }

    /**
     * isProgressbarEnable is true only for the first load from onCreate.
     */
    public void GetUserListData(boolean isProgressbarEnable) {
        List<NameValuePair> nameValuePairs = AddParams();

        Common common = new Common();
        NetworkModel networkModel = common.ApplyRequest("search_user&", nameValuePairs, true);
        networkModel.setProgressBarEnable(isProgressbarEnable);
        NetworkHandler networkHandler = new NetworkHandler(this, networkModel, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("query", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // success is compared as the text "true". Any other value shows NetworkError
                    // and ends the load-more, and the layouts are left unchanged.
                    if (jsonObject.getString("success").equals("true")) {
                        LinearLayout llNoData = (LinearLayout) findViewById(R.id.llNoUserData);
                        LinearLayout llUserList = (LinearLayout) findViewById(R.id.lluserList);

                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // An empty first page shows the no-data layout. An empty later page goes
                        // to the else branch, adds nothing and ends the load-more through
                        // notifyAdapterForUser.
                        if (showNoDataLayout && jsonArray.length() == 0) {
                            llNoData.setVisibility(LinearLayout.VISIBLE);
                            llUserList.setVisibility(LinearLayout.GONE);
                        } else {
                            llNoData.setVisibility(LinearLayout.GONE);
                            llUserList.setVisibility(LinearLayout.VISIBLE);
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                UserModel um = new UserModel();
                                um.setUserName(jobj.optString("Name"));
                                um.setUserId(jobj.optInt("Id"));
                                um.setUserBloodgroup(jobj.optString("BloodGroup"));
                                um.setUserLocation(jobj.optString("Location"));
                                um.setUserGender(jobj.optString("Gender"));
                                um.setFacebookId(jobj.optString("FacebookuserId"));
                                // getInt, unlike the optXxx calls above, throws if this key is
                                // missing; the catch then shows the rows already added and ends
                                // the load-more.
                                um.setRequestSentToThisUser(jobj.getInt("RequestSentToThisUser"));

                                // Rows are appended, so the next offSet, which is userList.size(),
                                // counts them.
                                userList.add(um);
                            }
                            notifyAdapterForUser(userList);
                        }
                    } else {
                        Toast.makeText(Users.this, AppConstants.NetworkError, Toast.LENGTH_SHORT).show();
                        userListView.onLoadMoreComplete();
                    }
                } catch (Exception e) {
                    // Reached on unparsable JSON or a missing required key. Rows added before the
                    // failure stay in the list and are shown.
                    notifyAdapterForUser(userList);
                    Toast.makeText(Users.this, AppConstants.ServerNotResponding, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // With no connection nothing is sent, and load-more is marked complete so the next scroll
        // asks again.
        if (common.isNetworkConnected(this)) {
            networkHandler.execute(null, null, null);
        } else {
            userListView.onLoadMoreComplete();
        }
    }

    /**
     * The adapter is re-initialised with the list, which also re-reads IsActive, then redrawn.
     * Calling onLoadMoreComplete lets the list ask for the next page.
     */
    private void notifyAdapterForUser(ArrayList<UserModel> userList) {
        if (adapter != null) {
            adapter.init(this, userList);
            adapter.notifyDataSetChanged();
            userListView.onLoadMoreComplete();
        }
    }


}
