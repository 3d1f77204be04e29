/*
 * Shows an untitled, full-width, single-choice list of AppConstants.BloodGroupArray and reports
 * the tapped entry to the listener passed in. The dialog never dismisses itself, so the listener
 * must close it, as SearchDialog does.
 */
package dorvidex.bloodfinder.utility;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.listeners.BloodGroupListItemClickListener;

public class BloodGroupListDialog extends Dialog {
    private Context context;
    private BloodGroupListItemClickListener listener;
    ArrayAdapter adapter;

    public BloodGroupListDialog(Context context, BloodGroupListItemClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bloodlist_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no array yet, the list stays empty and no click handler is attached.
        if (AppConstants.BloodGroupArray != null)
            SetAdapter();
    }

    private void SetAdapter() {
        ListView listView = (ListView) findViewById(R.id.bloodGroupList);
        listView.setItemsCanFocus(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, AppConstants.BloodGroupArray);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same array the adapter was built from, so it maps
                // straight to the chosen value.
                listener.onClickProceed(AppConstants.BloodGroupArray[position]);
            }
        });
    }
}
