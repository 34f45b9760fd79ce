/*
 * Shows one saved favorite place for editing: the favorite arrives as a serialized intent extra,
 * its name fills the text field, and a map fragment is attached and loaded asynchronously so the
 * stored address can be drawn once the map is ready. Tapping the address opens an autocomplete
 * screen whose result replaces the address and recentres the map. Completing writes the new name
 * and address to the local favorites database, then queues a server delete of the old entry and a
 * server update with the new one. Deleting removes the entry locally and on the server after
 * confirmation. Both paths return RESULT_OK to the caller and close.
 */
package com.obtetec.gettaxi.favorite;

import android.os.AsyncTask;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OfflineTileProvider;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.FavoriteDelete;
import com.obtetec.gettaxi.asynctask.FavoriteUpdate;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.callcar.AutocompleteAddress;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executors;

public class FavoriteDetail extends ModuleActivity implements OnMapReadyCallback {
    public MtaxiButton btnClose;
    public MtaxiButton btnComplete;
    public TextView editName;
    public TextView textAddress;
    public MtaxiButton btnDelete;

    public SupportMapFragment mapFragment;
    /**
     * Null until onMapReady runs. moveCamera and showOriginConfirm check it, so setAddress can run
     * before the map exists and then only updates the field and the label.
     */
    public GoogleMap mapView;

    public FavoriteBean favorite;
    /**
     * Set only through setAddress, either from the stored favorite in onMapReady or from the
     * autocomplete result, and read when saving. It stays null if the favorite has no address and
     * none is picked.
     */
    public Address address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_favorite_confirm);

        // findView must run first because setListener and init both use the bound views.
        findView();
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the only one this screen starts, from the address field's click
        // handler.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null) {
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        setAddress(address);
                    }
                }
                break;
        }
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        btnComplete = findViewById(R.id.btn_complete);
        editName = findViewById(R.id.edit_name);
        textAddress = findViewById(R.id.edit_address);
        btnDelete = findViewById(R.id.btn_delete);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteDetail.this.finish();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Object array alternates button labels with their listeners: cancel only
                // dismisses, and OK does the delete.
                JDialog.showDialog(FavoriteDetail.this, app.getString(R.string.favorite_delete_confirm), app.getString(R.string.favorite_delete_hint), -1, new Object[] { app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }, app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The local row is removed synchronously. The server delete that follows
                        // runs in the background and is not awaited before the activity finishes.
                        FavoriteDb db = new FavoriteDb(FavoriteDetail.this);
                        db.open();
                        db.deleteById(favorite.getId());
                        db.close();

                        FavoriteDelete delete = new FavoriteDelete(app);
                        // The shared thread pool executor is used, so this task does not queue
                        // behind other favorite requests.
                        delete.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, favorite);

                        setResult(RESULT_OK);
                        finish();
                    }
                }});
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString();

                // An empty name shows favorite_name_empty and keeps the screen open. A name made
                // only of spaces has length above 0 and passes.
                if (name.length() > 0) {
                    FavoriteDb db = new FavoriteDb(FavoriteDetail.this);
                    db.open();
                    // If updateById returns false, an error dialog is shown, nothing is sent to
                    // the server and the screen stays open.
                    boolean updateSuccess = db.updateById(favorite.getId(), name, address);
                    db.close();

                    if (updateSuccess) {
                        // The server copy is replaced rather than edited: the old bean is deleted,
                        // and a new bean with an empty id plus the edited name and address is
                        // uploaded, in that order.
                        FavoriteDelete delete = new FavoriteDelete(app);
                        delete.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, favorite);

                        FavoriteUpdate update = new FavoriteUpdate(app);
                        update.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));

                        setResult(RESULT_OK);
                        finish();

                    } else {
                        JDialog.showDialog(FavoriteDetail.this, null, app.getString(R.string.favorite_update_name_error), -1);
                    }
                } else {
                    JDialog.showDialog(FavoriteDetail.this, null, app.getString(R.string.favorite_name_empty), -1);
                }
            }
        });
        textAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(FavoriteDetail.this, AutocompleteAddress.class);
                Bundle bundle = new Bundle();
                // The current address goes along so the autocomplete screen has it. The pick comes
                // back through onActivityResult under request code 0.
                bundle.putSerializable("address", address);
                it.putExtras(bundle);
                startActivityForResult(it, 0);
            }
        });
    }

    private void init() {
        favorite = (FavoriteBean) getIntent().getSerializableExtra("favorite");
        // With no favorite there is nothing to show, so a no_resp dialog appears and the activity
        // finishes before the map and name are set up.
        if (favorite == null) {
            JDialog.showDialog(this, null, app.getString(R.string.no_resp), -1);
            finish();
            return;
        }

        addMapFragment();
        // onMapReady is called later on the main thread. The stored address is only drawn from
        // there.
        mapFragment.getMapAsync(this);

        editName.setText(favorite.getName());
    }

    /**
     * Updates the field, the label, the marker and the camera. The marker and camera steps do
     * nothing until the map is ready.
     */
    public void setAddress(Address address) {
        this.address = address;
        textAddress.setText(address.getDisplay());

        showOriginConfirm(address);

        // Zoom 17 lies inside the 5–20 range set in mapUiSettings, so it is applied unchanged.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(address.getLocation(), 17);
        moveCamera(update);
    }

    private void addMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction ft = fm.beginTransaction();
        // replace drops any fragment already in map_container before adding the new one.
        ft.replace(R.id.map_container, mapFragment).commit();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapView = googleMap;

        mapUiSettings();

        // The stored address is applied here rather than in init because the marker and camera
        // need a ready map.
        if (favorite.getAddress() != null) {
            setAddress(favorite.getAddress());
        }
    }

    private void mapUiSettings() {
        mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));
        mapView.setMaxZoomPreference(20);
        mapView.setMinZoomPreference(5);

        UiSettings ui = mapView.getUiSettings();
        // Every gesture and control is turned off, so the map is a fixed preview that only moves
        // through moveCamera.
        ui.setZoomGesturesEnabled(false);
        ui.setScrollGesturesEnabled(false);
        ui.setTiltGesturesEnabled(false);
        ui.setRotateGesturesEnabled(false);
        ui.setCompassEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(false);
        ui.setMapToolbarEnabled(false);

        // When TaxiApp.isTmcCallCar() is true, the base map is switched off and tiles from
        // OfflineTileProvider are drawn as an overlay instead.
        if (TaxiApp.isTmcCallCar()) {
            mapView.setMapType(GoogleMap.MAP_TYPE_NONE);
            mapView.addTileOverlay(new TileOverlayOptions().tileProvider(new OfflineTileProvider()));
        }
    }

    private void moveCamera(CameraUpdate update) {
        // Camera moves are skipped before the map is ready and while in multi-window mode. The
        // address still appears in the text field.
        if (mapView != null && !isInMultiWindowMode()) {
            try {
                mapView.moveCamera(update);
            } catch (Exception e) {
                // camera failures are ignored
            }
        }
    }

    private void showOriginConfirm(Address address) {
        if (mapView != null) {
            // clear removes every marker, so a new address replaces the pin rather than adding a
            // second one. zIndex 1 draws it above items at the default 0.
            mapView.clear();

            mapView.addMarker(new MarkerOptions()
                    .position(address.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker_map))
                    .zIndex(1));
        }
    }
}
