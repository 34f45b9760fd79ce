/*
 * Shows a screen where the user names an address passed in the launching intent and saves it as a
 * favorite. onCreate binds the views, attaches the close and complete handlers, then init reads
 * the address, shows its text and adds a map fragment. The fragment's ready callback centres a
 * fixed, gesture-free map on that address and drops a marker there. Saving writes the name and
 * address to the local FavoriteDb, starts the FavoriteDelete and FavoriteUpdate tasks with the
 * same data, returns RESULT_OK and closes.
 */
package com.obtetec.gettaxi.favorite;

import android.os.AsyncTask;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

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
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executors;

public class FavoriteNewConfirm extends ModuleActivity implements OnMapReadyCallback {
    public SupportMapFragment mapFragment;
    public GoogleMap mapView;
    public MtaxiButton btnClose;
    public MtaxiButton btnDelete;
    public TextView textTitle;
    public MtaxiButton btnComplete;
    public TextView editName;
    public TextView textAddress;
    /**
     * Read from the "address" serializable extra in init before the map is requested, so
     * onMapReady can already use it; it stays null if the extra is missing.
     */
    public Address address;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_favorite_confirm);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        textTitle = findViewById(R.id.title);
        btnComplete = findViewById(R.id.btn_complete);
        editName = findViewById(R.id.edit_name);
        textAddress = findViewById(R.id.edit_address);
        btnDelete = findViewById(R.id.btn_delete);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the screen open and only shows the empty-name dialog; any
                // non-empty name, even one made of spaces, is saved.
                String name = editName.getText().toString();
                if (name.length() > 0) {
                    FavoriteDb db = new FavoriteDb(FavoriteNewConfirm.this);
                    db.open();
                    // A favorite with the same name is overwritten in place by its id rather than
                    // added as a second row, so each name maps to one row in the local table.
                    if (db.getByName(name) != null) {
                        //update
                        db.updateById(db.getByName(name).getId(), name, address);
                    } else {
                        //insert
                        db.insert(name, address);
                    }
                    db.close();
                    (new FavoriteDelete(app)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));
                    (new FavoriteUpdate(app)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));

                    // Tells the launching screen that a favorite was stored.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    //showDialog
                    JDialog.showDialog(FavoriteNewConfirm.this,null,app.getString(R.string.favorite_name_empty),-1);
                }
            }
        });
    }

    private void init() {
        textTitle.setText(app.getString(R.string.favorite_new_favorite));
        btnDelete.setVisibility(View.GONE);
        Intent intent = getIntent();
        address = (Address) intent.getSerializableExtra("address");
        // Without an address there is nothing to show or save, so the screen closes after the
        // dialog and no map is added.
        if (address == null) {
            JDialog.showDialog(FavoriteNewConfirm.this,null,app.getString(R.string.no_resp),-1);
            finish();
            return;
        }

        String text;
        // Prefers the localised display text; an empty localised string falls back to getDisplay.
        if (address.getLocaleDisplay().length() > 0) {
            text = address.getLocaleDisplay();
        } else {
            text = address.getDisplay();
        }
        textAddress.setText(text);

        addMapFragment();
        // onMapReady is called later, once the map exists; address is already set by this point.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView = googleMap;
        mapUiSettings();

        if (address != null) {
            // Zoom 17 lies inside the 5 to 20 range set in mapUiSettings.
            moveCamera(CameraUpdateFactory.newLatLngZoom(address.getLocation(), 17.0F));
            showOriginConfirm();
        }
    }

    private void mapUiSettings() {
        mapView.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle));
        mapView.setMaxZoomPreference(20.0F);
        mapView.setMinZoomPreference(5.0F);

        UiSettings settings = mapView.getUiSettings();
        // With every gesture and control turned off, the map acts as a still preview of the chosen
        // point.
        settings.setZoomGesturesEnabled(false);
        settings.setScrollGesturesEnabled(false);
        settings.setTiltGesturesEnabled(false);
        settings.setRotateGesturesEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setMapToolbarEnabled(false);

        //OFFLINE MAP
        if (TaxiApp.isTmcCallCar()) {
            mapView.setMapType(GoogleMap.MAP_TYPE_NONE);
            TileOverlayOptions options = new TileOverlayOptions();
            options.tileProvider(new OfflineTileProvider());
            mapView.addTileOverlay(options);
        }
    }

    private void moveCamera(CameraUpdate cameraUpdate) {
        if (mapView != null) {
            // In multi-window mode the camera is left where it is, and any exception from
            // moveCamera is dropped so a failed move does not end the activity.
            if (!isInMultiWindowMode()) {
                try {
                    mapView.moveCamera(cameraUpdate);
                } catch (Exception e) {
                }
            }
        }
    }

    public final void showOriginConfirm() {
        if (mapView != null) {
            // zIndex 1 draws this marker above markers that keep the default zIndex of 0.
            mapView.addMarker(new MarkerOptions().position(address.getLocation())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_origin_marker_map))
                    .zIndex(1.0F));
        }
    }

    private void addMapFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        mapFragment = SupportMapFragment.newInstance();
        // replace removes any fragment already in map_container before adding the new one.
        fragmentManager.beginTransaction().replace(R.id.map_container, mapFragment).commit();
    }
}
