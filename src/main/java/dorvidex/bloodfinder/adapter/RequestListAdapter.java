/*
 * Shows request records in a list: sender, blood group, contact number, sent time and location,
 * with a tap on the number placing a phone call. init must be called with an Activity context and
 * the list before the adapter is used. The list is held by reference, and rows are read from it by
 * position. A ViewHolder stored in each row view's tag spares repeated view lookups when rows are
 * recycled.
 */
package dorvidex.bloodfinder.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.model.RequestListModel;

public class RequestListAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    private ArrayList<RequestListModel> arrayList;
    private Context context;
    /**
     * Overwritten on every getView call with the holder of the row being bound.
     */
    private ViewHolder viewHolder;

    public void init(Context context, ArrayList<RequestListModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list, otherwise the list size.
        return arrayList != null && arrayList.size() > 0 ? arrayList.size() : 0;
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
            // context is cast to Activity to get its inflater, so init must receive an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.request_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A missing value empties its field, so a recycled row keeps no text from an earlier
        // request.
        if (arrayList.size() > 0) {
            RequestListModel model = arrayList.get(position);
            if (!TextUtils.isEmpty(model.getSender())) {
                viewHolder.tvSender.setText(model.getSender());
            } else {
                viewHolder.tvSender.setText("");
            }

            if (!TextUtils.isEmpty(model.getBloodGroup())) {
                viewHolder.tvBloodGroup.setText(model.getBloodGroup());
            } else {
                viewHolder.tvBloodGroup.setText("");
            }
            // The literal text "null" counts as missing. In that case the whole contact row is
            // hidden instead of blanked.
            if (!TextUtils.isEmpty(model.getContactNumber()) && !"null".equals(model.getContactNumber())) {
                viewHolder.llContact.setVisibility(View.VISIBLE);
                viewHolder.tvContactNumber.setText(model.getContactNumber());
            } else {
                viewHolder.llContact.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getSentOn()) && !"null".equals(model.getSentOn())) {
                viewHolder.tvSentOn.setText(model.getSentOn());
            } else {
                viewHolder.tvSentOn.setText("");
            }
            if (!TextUtils.isEmpty(model.getLocation()) && !"null".equals(model.getLocation())) {
                // A present location gets the "Location: " prefix; an absent one leaves the field
                // empty.
                viewHolder.tvLocation.setText("Location: " + model.getLocation());
            } else {
                viewHolder.tvLocation.setText("");
            }
        }

        // Rebound on each bind, so a recycled row dials the number of the position it now shows,
        // not the one it first showed.
        viewHolder.tvContactNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + arrayList.get(position).getContactNumber()));

                // Without CALL_PHONE the tap does nothing and no permission is requested.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views, looked up once when the row view is inflated.
     */
    class ViewHolder {
        private TextView tvSender;
        private TextView tvBloodGroup;
        private TextView tvContactNumber;
        private TextView tvSentOn;
        private TextView tvLocation;
        private LinearLayout llContact;

        ViewHolder(View view) {
            tvSender = (TextView) view.findViewById(R.id.senderName);
            tvBloodGroup = (TextView) view.findViewById(R.id.bloodGroup);
            tvContactNumber = (TextView) view.findViewById(R.id.ContactNumber);
            tvSentOn = (TextView) view.findViewById(R.id.date);
            tvLocation = (TextView) view.findViewById(R.id.location);
            llContact = (LinearLayout) view.findViewById(R.id.llcontact);
        }
    }


}
