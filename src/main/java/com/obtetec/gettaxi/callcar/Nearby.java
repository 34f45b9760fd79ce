/*
 * Shows places near a given point and returns the one the user picks to the activity that started
 * this screen. init reads the coordinates from the intent, loads nearby results in the background
 * and fills the list through NearbyAdapter. A tap looks up the full address from the item's next
 * URL and returns it under "address" with RESULT_OK.
 */
package com.obtetec.gettaxi.callcar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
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
public class Nearby extends ModuleActivity {
    public MtaxiButton btnBack;
    public ListView listNearby;

    /**
     * Stays null until results arrive. A null result leaves the list empty, so no item click can
     * reach it.
     */
    public NearbyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obtetec.gettaxi.R.layout.activity_nearby);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(com.obtetec.gettaxi.R.id.btn_back);
        listNearby = findViewById(com.obtetec.gettaxi.R.id.list_nearby);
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
                // The address lookup runs without a loading dialog. A null address keeps the
                // screen open and shows a no-response note instead.
                NearbyResult result = adapter.getItem(position);
                ExecutorService executor = Executors.newSingleThreadExecutor();
                new GetAddressFromPlaceIdUrl(app, new OnTaskCompleted<Address>() {
                    @Override
                    public void onTaskCompleted(Address address) {
                        if (address != null) {
                            Intent data = new Intent();
                            Bundle bt = new Bundle();
                            bt.putSerializable("address", address);
                            data.putExtras(bt);
                            // setResult comes before finish so the result reaches the caller when
                            // this activity closes.
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            JDialog.showDialog(Nearby.this, app.getString(com.obtetec.gettaxi.R.string.note), app.getString(com.obtetec.gettaxi.R.string.no_resp), -1,
                                    app.getString(com.obtetec.gettaxi.R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }).executeOnExecutor(executor, result.getNextUrl());
                executor.shutdown();
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        // Missing extras default to 0.
        double latitude = intent.getDoubleExtra("latitude", 0);
        double longitude = intent.getDoubleExtra("longitude", 0);

        LatLng position = new LatLng(latitude, longitude);
        // A latitude or longitude of exactly zero counts as missing, so even a real point on the
        // equator or prime meridian falls back to the current or default location.
        if(position.latitude == 0 || position.longitude == 0){
            position = LocationUtil.getCurrentLatLngOrDefault(this);
        }

        // The task starts before the loading dialog is shown, and the callback cancels the dialog
        // whether or not results came back.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        new GetNearby(app, new OnTaskCompleted<ArrayList<NearbyResult>>() {
            @Override
            public void onTaskCompleted(ArrayList<NearbyResult> results) {
                JDialog.cancelLoading();

                if (results == null) {
                    return;
                }

                adapter = new NearbyAdapter(Nearby.this, results);
                listNearby.setAdapter(adapter);
            }
        }).executeOnExecutor(executor, position);
        executor.shutdown();
        JDialog.showLoading(this);
    }
}
