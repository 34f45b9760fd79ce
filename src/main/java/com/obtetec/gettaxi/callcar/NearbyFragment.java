/*
 * Fragment form of the nearby-places list. It loads places around a point, shows them through
 * NearbyAdapter, and when one is tapped resolves its full address and hands it to the host through
 * CallBackData before closing. init decides the centre point from the arguments or the device
 * location and starts GetNearby. The item click uses the adapter filled by that task, so clicks
 * are possible only after results arrive.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseFragment;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.adapter.NearbyAdapter;
import com.obtetec.gettaxi.asynctask.GetAddressFromPlaceIdUrl;
import com.obtetec.gettaxi.asynctask.GetNearby;
import com.obtetec.gettaxi.bean.NearbyResult;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;
import com.obtetec.util.LocationUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 附近地點列表.
 */
public class NearbyFragment extends BaseFragment {
    /**
     * Implemented by the host to receive the chosen address.
     */
    public interface CallBackData{
        void callBackData(Address address);
    }
    public View root;
    public MtaxiButton btnBack;
    public ListView listNearby;

    public NearbyAdapter adapter;
    /**
     * Holds the latest lookup task; each tap replaces it with a new one.
     */
    public GetAddressFromPlaceIdUrl getAddressFromPlaceId;
    /**
     * Must be assigned by the host before an address lookup completes, because it is called
     * without a null check.
     */
    public CallBackData callBackData;
    /**
     * Set in init and passed to GetNearby as the centre of the search.
     */
    public LatLng position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_nearby, container, false);
        findView();
        setListener();
        init();
        return root;
    }

    private void findView() {
        btnBack = root.findViewById(R.id.btn_back);
        listNearby = root.findViewById(R.id.list_nearby);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listNearby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NearbyResult result = adapter.getItem(position);
                getAddressFromPlaceId = new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                    @Override
                    public void onTaskCompleted(Address address) {
                        if (address != null) {
                            // The address is delivered before finish, so the host has it as the
                            // fragment closes.
                            callBackData.callBackData(address);
                            finish();
                        } else {
                            JDialog.showDialog(activity, app.getString(R.string.note), app.getString(R.string.no_resp), -1,
                                    app.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
                // Each tap runs its lookup on a new single-thread executor, using the tapped
                // item's next URL.
                ExecutorService lookupExecutor = Executors.newSingleThreadExecutor();
                getAddressFromPlaceId.executeOnExecutor(lookupExecutor, result.getNextUrl());
                lookupExecutor.shutdown();
            }
        });
    }

    private void init() {
        Bundle bt = getArguments();
        // When arguments exist the coordinates are used as given, with missing keys read as 0.0
        // and no fallback. Only a fragment without arguments uses the current or default location,
        // unlike the zero check in Nearby.
        if(getArguments()!=null){
            position = new LatLng(bt.getDouble("latitude"), bt.getDouble("longitude"));
        }else{
            position = LocationUtil.getCurrentLatLngOrDefault(activity);
        }

        // As in Nearby, the task starts before the loading dialog is shown. A null result only
        // cancels loading and leaves adapter null and the list empty.
        GetNearby getNearby = new GetNearby(app, new OnTaskCompleted <ArrayList <NearbyResult>> () {
            @Override
            public void onTaskCompleted(ArrayList <NearbyResult> results) {
                JDialog.cancelLoading();

                if (results == null) {
                    return;
                }

                adapter = new NearbyAdapter(activity, results);
                listNearby.setAdapter(adapter);
            }
        }) ;
        ExecutorService nearbyExecutor = Executors.newSingleThreadExecutor();
        getNearby.executeOnExecutor(nearbyExecutor, position);
        nearbyExecutor.shutdown();
        JDialog.showLoading(activity);
    }
}
