/*
 * Lists the blood requests the signed-in user has sent, paged like the received list.
 * onViewCreated binds the adapter, fetches the first page with a progress indicator, and fetches
 * later pages from the load-more listener. Each page is a "get_request&" call with the sender id
 * and offset. The reply goes through Common.BindRequestActivityData with the tag "RequestSent",
 * whose result replaces requestedUserList before notifyAdapter redraws the rows. An empty result
 * shows the no-data layout in place of the list.
 */
package dorvidex.bloodfinder.Activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class RequestSent extends Fragment {

    LoadMoreListView requestListView;
    RequestListAdapter adapter;
    /**
     * After each reply only one of these is visible, chosen by whether the list is empty.
     */
    LinearLayout noDataLayout,listDataLayout;

    /**
     * Rows on screen; the adapter is given this list at start and again after each reply.
     */
    ArrayList<RequestListModel> requestedUserList=new ArrayList<>();

    /**
     * Next page offset sent to the server, the rows already held: 30 more per full page.
     */
    private int offSet=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       return inflater.inflate(R.layout.activity_request_sent, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requestListView=(LoadMoreListView)view.findViewById(R.id.requestList);
        adapter=new RequestListAdapter();
        // The adapter starts over the empty list, so the view is bound before any reply arrives.
        adapter.init(getActivity(),requestedUserList);
        requestListView.setAdapter(adapter);

        noDataLayout=(LinearLayout)view.findViewById(R.id.llNoSentRequestData);
        listDataLayout=(LinearLayout)view.findViewById(R.id.llSentListData);

        requestListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Set before the call from the rows held, so a failed or skipped request is asked
                // for again.
                offSet = requestedUserList.size();
                GetSentRequestData(false);
            }
        });


       // Only this first call shows a progress indicator; load-more pages pass false.
       GetSentRequestData(true);

        //Ads
        Common common=new Common();
        common.DisplayAds(null,view);
    }

    public void GetSentRequestData(boolean isProgressbarEnable){

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // With no registered user id nothing is requested and no message is shown.
        if (AppConstants.userId != 0) {

            // The sender id, unlike receiverid in the received list, selects requests this user
            // made from the same "get_request&" action.
            nameValuePairs.add(new BasicNameValuePair("senderid",String.valueOf(AppConstants.userId)));
            nameValuePairs.add(new BasicNameValuePair("offset",String.valueOf(offSet)));

            Common common=new Common();
            NetworkModel networkModel=common.ApplyRequest("get_request&",nameValuePairs,true);
            networkModel.setProgressBarEnable(isProgressbarEnable);
            NetworkHandler networkHandler=new NetworkHandler(getActivity(), networkModel, new ResponseListener() {
                @Override
                public void onSuccess(String response) {

                    try {
                        // The returned list replaces the field, so the next offset counts its
                        // rows.
                        requestedUserList=Common.BindRequestActivityData(requestedUserList,response,"RequestSent");
                        // The adapter is refreshed and the loading footer closed before the
                        // layouts are switched.
                        notifyAdapter(requestedUserList);
                        if(requestedUserList.size() == 0){
                            noDataLayout.setVisibility(View.VISIBLE);
                            listDataLayout.setVisibility(View.GONE);
                        }
                        else {
                            noDataLayout.setVisibility(View.GONE);
                            listDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    catch (Exception e){
                        // On an exception the rows on screen stay unchanged and the layouts are
                        // not switched.
                        e.printStackTrace();
                    }
                }
            });

            // Offline, nothing is fetched and the loading footer is reset.
            if(common.isNetworkConnected(getActivity()))
                networkHandler.execute(null,null,null);
            else
                requestListView.onLoadMoreComplete();
        }
    }

    /**
     * The list is passed again because the field may refer to a new object after binding; the
     * method then redraws and ends the load-more state.
     */
    private void notifyAdapter(ArrayList<RequestListModel> requestedUserList) {


        if (adapter != null) {
            adapter.init(getActivity(),requestedUserList);
            adapter.notifyDataSetChanged();
            requestListView.onLoadMoreComplete();
        }

    }

}
