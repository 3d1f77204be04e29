/*
 * Lists the blood requests the signed-in user has received, page by page. onViewCreated binds an
 * adapter to requestedUserList, loads the first page with a progress indicator, and registers a
 * load-more listener that fetches later pages without one. Each page is a "get_request&" call
 * carrying the receiver id and offset. Common.BindRequestActivityData turns the reply into the
 * list, tagged "RequestReceive", and notifyAdapter redraws the rows and ends the loading state. An
 * empty list shows the no-data layout in place of the list.
 */
package dorvidex.bloodfinder.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.costum.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import dorvidex.bloodfinder.R;
import dorvidex.bloodfinder.adapter.RequestListAdapter;
import dorvidex.bloodfinder.listeners.ResponseListener;
import dorvidex.bloodfinder.model.NetworkModel;
import dorvidex.bloodfinder.model.RequestListModel;
import dorvidex.bloodfinder.network.NetworkHandler;
import dorvidex.bloodfinder.utility.AppConstants;
import dorvidex.bloodfinder.utility.Common;

/**
 * Paged list of requests received by the current user; pages hold 30 rows.
 */
public class RequestReceive extends Fragment {

    LoadMoreListView requestListView;
    RequestListAdapter adapter;
    /**
     * After each reply exactly one of these two is visible, chosen by whether the list is empty.
     */
    LinearLayout noDataLayout,listDataLayout;
    /**
     * Rows on screen; the adapter gets this list at start and again after each reply.
     */
    ArrayList<RequestListModel> requestedUserList = new ArrayList<>();

    /**
     * Server offset of the next page: the rows already held, so 0, then 30, 60 and so on.
     */
    private int offSet = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_request_receive, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestListView = (LoadMoreListView) view.findViewById(R.id.requestList);
        // Set up over the empty list before the first request, so the list has an adapter while
        // the first page loads.
        adapter = new RequestListAdapter();
        adapter.init(getActivity(), requestedUserList);
        requestListView.setAdapter(adapter);

        noDataLayout=(LinearLayout)view.findViewById(R.id.llNoRequestData);
        listDataLayout=(LinearLayout)view.findViewById(R.id.llListData);

        requestListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Page size is 30; the offset is the rows already held, so a failed load asks for
                // that page again on the next scroll.
                offSet = requestedUserList.size();
                GetReceivedRequestData(false);
            }
        });

        // The first page shows a progress indicator; later pages pass false and rely on the
        // load-more footer.
        GetReceivedRequestData(true);

        //Ads
        Common common = new Common();
        common.DisplayAds(null, view);

    }

    public void GetReceivedRequestData(boolean isProgressbarEnable) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // With no registered user id, only a toast is shown and no page is requested.
        if (AppConstants.userId == 0) {
            Toast.makeText(getActivity(), AppConstants.RegisterFirst, Toast.LENGTH_SHORT).show();
        } else {

            // The receiver id selects requests sent to this user from the shared "get_request&"
            // action.
            nameValuePairs.add(new BasicNameValuePair("receiverid", String.valueOf(AppConstants.userId)));
            nameValuePairs.add(new BasicNameValuePair("offset", String.valueOf(offSet)));

            Common common = new Common();
            NetworkModel networkModel = common.ApplyRequest("get_request&", nameValuePairs, true);
            networkModel.setProgressBarEnable(isProgressbarEnable);
            NetworkHandler networkHandler = new NetworkHandler(getActivity(), networkModel, new ResponseListener() {
                @Override
                public void onSuccess(String response) {

                    try {
                        // The held list and the reply go to BindRequestActivityData, and its
                        // result replaces the field, so the next offset and the adapter both use
                        // that list.
                        requestedUserList = Common.BindRequestActivityData(requestedUserList,response,"RequestReceive");
                        // A size of 0 after binding means there are no requests at all, so the
                        // no-data layout replaces the list.
                        if(requestedUserList.size() == 0){
                            noDataLayout.setVisibility(View.VISIBLE);
                            listDataLayout.setVisibility(View.GONE);
                        }
                        else {
                            noDataLayout.setVisibility(View.GONE);
                            listDataLayout.setVisibility(View.VISIBLE);
                        }
                        notifyAdapter(requestedUserList);

                    } catch (Exception e) {
                        // On an exception notifyAdapter is skipped, so the rows on screen stay as
                        // they were.
                        e.printStackTrace();
                    }
                }
            });

            // With no network the load-more footer is reset, so the next scroll asks again.
            if (common.isNetworkConnected(getActivity()))
                networkHandler.execute(null, null, null);
            else
                requestListView.onLoadMoreComplete();
        }
    }

    /**
     * The list is passed again because the field may now hold a different object than the adapter
     * was given; the method then redraws and ends the load-more state.
     */
    private void notifyAdapter(ArrayList<RequestListModel> requestedUserList) {

        if (adapter != null) {
            adapter.init(getActivity(), requestedUserList);
            adapter.notifyDataSetChanged();
            requestListView.onLoadMoreComplete();
        }

    }
}
