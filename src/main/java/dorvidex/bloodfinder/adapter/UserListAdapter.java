/*
 * Renders users in the Users activity, with name, gender, blood group, location and a profile
 * picture loaded by Picasso. Each row shows one of three actions, chosen from the IsActive
 * preference, the row's request-sent flag and whether the row is the signed-in user. Tapping
 * request checks the user is signed in and has a stored contact number, confirms, then calls
 * InsertRequest. InsertRequest posts the request and, on success, flags the row and redraws. The
 * casts to Users mean the context passed to init must be that activity, and selectedPosition
 * carries the tapped row from the click to InsertRequest.
 */
package dorvidex.bloodfinder.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import dorvidex.bloodfinder.Activity.FacebookLogin;
import dorvidex.bloodfinder.Activity.UserProfile;
import dorvidex.bloodfinder.Activity.Users;
import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.model.UserModel;
import dorvidex.bloodfinder.network.NetworkHandler;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.Common;

public class UserListAdapter extends BaseAdapter {
    /**
     * The same object as Users.userList, so rows Users appends are visible here.
     */
    private ArrayList<UserModel> userList;
    private Context context;
    private ViewHolder viewHolder;
    SharedPreferences sharedpreferences;
    /**
     * Set by a request tap and read once by InsertRequest.
     */
    private int selectedPosition;
    /**
     * Read in init only. Users calls init again after every page load, so a changed preference
     * shows after the next load.
     */
    boolean isactive;

    public void init(Context context, ArrayList<UserModel> userList) {
        this.context = context;
        this.userList = userList;
        sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // A missing IsActive key counts as active, as in Users.CheckIsActive.
        isactive = sharedpreferences.getBoolean("IsActive", true);
    }

    @Override
    public int getCount() {
        return userList != null && userList.size() > 0 ? userList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // context is cast to Activity for its inflater.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.userlist_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A missing value empties its field, so a recycled view shows no previous user's text.
        final UserModel userModel = userList.get(position);
        if (!TextUtils.isEmpty(userModel.getUserName())) {
            viewHolder.tvUserName.setText(userModel.getUserName());
        } else {
            viewHolder.tvUserName.setText("");
        }

        if (!TextUtils.isEmpty(userModel.getUserGender())) {
            viewHolder.tvUserGender.setText(userModel.getUserGender());
        } else {
            viewHolder.tvUserGender.setText("");
        }
        if (!TextUtils.isEmpty(userModel.getUserBloodgroup())) {
            viewHolder.tvUserBloodGroup.setText(userModel.getUserBloodgroup());
        } else {
            viewHolder.tvUserBloodGroup.setText("");
        }
        // The literal text "null" counts as no location.
        if (!TextUtils.isEmpty(userModel.getUserLocation()) && !"null".equals(userModel.getUserLocation())) {
            viewHolder.tvUserLocation.setText(userModel.getUserLocation());
        } else {
            viewHolder.tvUserLocation.setText("");
        }

        // The picture URL is built from the user's Facebook id. If loading fails, the userprofile
        // drawable is shown.
        String url = "https://graph.facebook.com/" + userModel.getFacebookId() + "/picture?type=large";
        Picasso.with(context).load(url)
                .error(R.drawable.userprofile)
                .into(viewHolder.profilePic);


        // Inactive accounts see neither request button; myProfile shows only where the own-row
        // check below sets it.
        if (!isactive) {
            viewHolder.requestButton.setVisibility(View.GONE);
            viewHolder.requestSentButton.setVisibility(View.GONE);
            viewHolder.myProfile.setVisibility(View.GONE);
        } else if (userModel.getRequestSentToThisUser() == 1) {
            viewHolder.requestButton.setVisibility(View.GONE);
            viewHolder.myProfile.setVisibility(View.GONE);
            viewHolder.requestSentButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.requestButton.setVisibility(View.VISIBLE);
            viewHolder.requestSentButton.setVisibility(View.GONE);
            viewHolder.myProfile.setVisibility(View.GONE);

        }

        // Runs after the status branch and overrides it, so the signed-in user's own row shows
        // only myProfile, even when the account is inactive.
        if (AppConstants.userId == userModel.getUserId()) {
            viewHolder.requestButton.setVisibility(View.GONE);
            viewHolder.requestSentButton.setVisibility(View.GONE);
            viewHolder.myProfile.setVisibility(View.VISIBLE);
        }


        // Rebound on each bind, so the listener uses the position the recycled view now shows.
        viewHolder.requestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A userId of 0 is treated as not signed in. Yes opens FacebookLogin and finishes
                // the Users activity.
                if (AppConstants.userId == 0) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setMessage(AppConstants.RegisterFirst);
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing requires the context to be a Users instance.
                            context.startActivity(new Intent(context, FacebookLogin.class));
                            ((Users) context).finish();
                            dialog.dismiss();
                        }
                    });
                    alert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                } else {
                    // Kept in a field until the request is sent; InsertRequest keeps its own copy
                    // for the reply, so a later tap on another row does not change it.
                    selectedPosition = position;
                    // An empty or missing ContactNumber blocks the request. Add It opens
                    // UserProfile and finishes Users.
                    String contactNumber = sharedpreferences.getString("ContactNumber", "");

                    if (TextUtils.isEmpty(contactNumber)) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage(AppConstants.ContactNumberRequired);
                        alert.setPositiveButton("Add It", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(context, UserProfile.class));
                                ((Users) context).finish();
                                dialog.dismiss();
                            }
                        });
                        alert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    } else {

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        // The dialog names the user at this position when it is built.
                        alert.setMessage(AppConstants.SendRequest + " to " + userList.get(position).getUserName() + "?");
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The receiver id is read from the list when Yes is pressed, at
                                // the same position.
                                InsertRequest(userList.get(position).getUserId());
                                dialog.dismiss();
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Does nothing when userId is 0. Otherwise it sends senderid, receiverid and the selected
     * blood group. With no connection nothing is sent and no message is shown.
     */
    public void InsertRequest(int receiverId) {
        Common common = new Common();
        final int rowPosition = selectedPosition;

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        if (AppConstants.userId != 0) {
            nameValuePairs.add(new BasicNameValuePair("senderid", String.valueOf(AppConstants.userId)));
            nameValuePairs.add(new BasicNameValuePair("receiverid", String.valueOf(receiverId)));
            nameValuePairs.add(new BasicNameValuePair("bloodgroup", AppConstants.SelectedBloodGroup));

            NetworkModel networkModel = common.ApplyRequest("send_request&", nameValuePairs, true);
            NetworkHandler networkHandler = new NetworkHandler(context, networkModel, new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonResponse = new JSONObject(response);

                        // success is compared as the text "true". Any other value, or a parse
                        // failure, shows ServerNotResponding and leaves the row unchanged.
                        if (jsonResponse.getString("success").equals("true")) {
                            Toast.makeText(context, AppConstants.RequestSent, Toast.LENGTH_SHORT).show();
                            // Marks the row by its position when sent, not by receiverId, so it
                            // relies on the list order being unchanged since the tap.
                            UserModel model = userList.get(rowPosition);
                            model.setRequestSentToThisUser(1);
                            userList.set(rowPosition, model);
                            // Redraws so the row's status branch now shows the request-sent
                            // button.
                            notifyDataSetChanged();

                        } else {
                            Toast.makeText(context, AppConstants.ServerNotResponding, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception ex) {
                        Toast.makeText(context, AppConstants.ServerNotResponding, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The cast here also requires the context to be Users.
            if (common.isNetworkConnected((Users) context)) {
                networkHandler.execute(null, null, null);
            }

        }
    }

    /**
     * Holds the row's text fields, the three action views and the round profile image, looked up
     * once when the row view is inflated.
     */
    class ViewHolder {
        private TextView tvUserName;
        private TextView tvUserBloodGroup;
        private TextView tvUserLocation;
        private TextView tvUserGender;
        private TextView requestButton;
        private TextView requestSentButton;
        private TextView myProfile;
        private CircleImageView profilePic;


        ViewHolder(View view) {
            tvUserName = (TextView) view.findViewById(R.id.userName);
            tvUserBloodGroup = (TextView) view.findViewById(R.id.userBloodgroup);
            tvUserLocation = (TextView) view.findViewById(R.id.userLocation);
            tvUserGender = (TextView) view.findViewById(R.id.userGender);
            requestButton = (TextView) view.findViewById(R.id.requestButton);
            requestSentButton = (TextView) view.findViewById(R.id.requestSentButton);
            myProfile = (TextView) view.findViewById(R.id.myProfile);
            profilePic = (CircleImageView) view.findViewById(R.id.profilePic);
        }
    }


}
