/*
 * Lets the user pick an address for a new favorite or for the home or company entry, chosen by the
 * intent's int extra "target" (0, 1 or 2). The address comes from one of three child screens
 * (autocomplete, recent history or a map editor), each started for a result, and every result goes
 * through setAddress. On completion, target 0 hands the address to FavoriteNewConfirm and closes
 * with RESULT_OK once that screen succeeds. Targets 1 and 2 save straight to the local database,
 * queue server delete and update calls, and close with RESULT_OK.
 */
package com.obtetec.gettaxi.favorite;

import android.os.AsyncTask;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.asynctask.FavoriteDelete;
import com.obtetec.gettaxi.asynctask.FavoriteUpdate;
import com.obtetec.gettaxi.bean.FavoriteBean;
import com.obtetec.gettaxi.callcar.AutocompleteAddress;
import com.obtetec.gettaxi.callcar.MapEditActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.database.FavoriteDb;
import com.obtetec.gettaxi.menu.HistoryRecent;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.JDialog;

import java.util.concurrent.Executors;

public class FavoriteNew extends BaseActivity {
    public MtaxiButton btnClose;
    public TextView textTitle;
    public MtaxiButton btnComplete;
    public TextView textAddress;
    public MtaxiButton btnHistory;
    public MtaxiButton btnMap;

    /**
     * Read once in init from the "target" extra, defaulting to 0. 1 means home and 2 means
     * company, and the value picks both the title and what completing does. Any other value sets
     * no title, and completing then does nothing once an address exists.
     */
    public int target;
    /**
     * Null until a child screen or the stored home or company entry supplies one. Completing
     * refuses to continue while it is null.
     */
    public Address address;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_favorite);

        findView();
        setListener();
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 0 is FavoriteNewConfirm, 1 autocomplete, 2 recent history, 3 the map
        // editor.
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case RESULT_OK:
                        // The confirm screen saved the favorite, so success is passed up and this
                        // screen closes too. Any other result leaves the user here to pick again.
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                break;
            case 1:
                switch (resultCode) {
                    case RESULT_OK:
                        if (data != null) {
                            // setAddress ignores a null extra, so a result without "address" keeps
                            // the previous choice.
                            Address address = (Address) data.getSerializableExtra("address");
                            setAddress(address);
                        }
                        break;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    Address address = (Address) data.getSerializableExtra("address");
                    setAddress(address);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    Address address = (Address) data.getSerializableExtra("address");
                    setAddress(address);
                }
                break;
        }
    }

    private void findView() {
        btnClose = findViewById(R.id.btn_close);
        textTitle = findViewById(R.id.title);
        btnComplete = findViewById(R.id.btn_complete);
        textAddress = findViewById(R.id.text_address);
        btnHistory = findViewById(R.id.btn_history);
        btnMap = findViewById(R.id.btn_map);
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteNew.this.finish();
            }
        });
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also keeps a null address away from the confirm screen and the database.
                if (address == null) {
                    JDialog.showDialog(FavoriteNew.this, app.getString(R.string.note), app.getString(R.string.address_failed), -1);
                    return;
                }

                switch (target) {
                    case 0:
                        // For a plain favorite the name is asked for on FavoriteNewConfirm, and
                        // its result returns under request code 0.
                        Intent it = new Intent(FavoriteNew.this, FavoriteNewConfirm.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("address", address);
                        it.putExtras(bundle);

                        startActivityForResult(it, 0);
                        break;
                    case 1:
                    case 2:
                        // Home and company take a fixed name from string resources rather than
                        // from the user. For example, target 1 with no stored home inserts a new
                        // row named favorite_home; with a stored home, that row is rewritten under
                        // its existing id.
                        FavoriteBean favorite = target == 1 ? FavoriteBean.getFavoriteHome(FavoriteNew.this) : FavoriteBean.getFavoriteCompany(FavoriteNew.this);
                        String name = target == 1 ? app.getString(R.string.favorite_home) : app.getString(R.string.favorite_company);

                        FavoriteDb favoriteDb = new FavoriteDb(FavoriteNew.this);
                        favoriteDb.open();

                        if (favorite == null) {
                            favoriteDb.insert(name, address);
                            favoriteDb.close();

                            // Both branches send the same server calls: a delete and an update of
                            // a fresh bean with an empty id, the fixed name and the chosen
                            // address. They run in turn (the delete first) and are not
                            // awaited before finish.
                            FavoriteDelete delete = new FavoriteDelete(app);
                            delete.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));

                            FavoriteUpdate update = new FavoriteUpdate(app);
                            update.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The existing row keeps its id; only its name and address are
                            // rewritten.
                            favoriteDb.updateById(favorite.getId(), name, address);
                            favoriteDb.close();

                            FavoriteDelete delete = new FavoriteDelete(app);
                            delete.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));

                            FavoriteUpdate update = new FavoriteUpdate(app);
                            update.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new FavoriteBean("", name, address));

                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                }
            }
        });

        textAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(FavoriteNew.this, AutocompleteAddress.class);
                Bundle bundle = new Bundle();
                // Passed even when still null. The map button, by contrast, leaves the key out in
                // that case.
                bundle.putSerializable("address", address);
                it.putExtras(bundle);
                startActivityForResult(it, 1);
            }
        });

        btnHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(FavoriteNew.this, HistoryRecent.class);
                // The history screen gets no current address, and its pick returns under request
                // code 2.
                startActivityForResult(it, 2);
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(FavoriteNew.this, MapEditActivity.class);
                Bundle bundle = new Bundle();
                if (address != null) {
                    bundle.putSerializable("address", address);
                }
                it.putExtras(bundle);

                startActivityForResult(it, 3);
            }
        });
    }

    private void init() {
        target = getIntent().getIntExtra("target", 0);

        // Target 0 keeps the layout's default title and starts with no address.
        switch (target) {
            case 1:
                // An existing home entry switches the title to the change wording and preloads its
                // address, so completing without a new pick saves the same address again.
                FavoriteBean bean = FavoriteBean.getFavoriteHome(this);
                if (bean == null) {
                    textTitle.setText(app.getString(R.string.favorite_new_home));
                } else {
                    textTitle.setText(app.getString(R.string.favorite_change_home));
                    setAddress(bean.getAddress());
                }
                break;
            case 2:
                // Company mirrors home, using the stored company entry to preload the address.
                FavoriteBean companyBean = FavoriteBean.getFavoriteCompany(this);
                if (companyBean == null) {
                    textTitle.setText(app.getString(R.string.favorite_change_company));
                } else {
                    textTitle.setText(app.getString(R.string.favorite_change_company));
                    setAddress(companyBean.getAddress());
                }
                break;
        }
    }

    private void setAddress(Address address) {
        if (address != null) {
            this.address = address;
            // Prefers getLocaleDisplay when it is non-empty and falls back to getDisplay. A null
            // address is ignored, so the previous address and label stay.
            textAddress.setText(address.getLocaleDisplay().length() > 0 ? address.getLocaleDisplay() : address.getDisplay());
        }
    }
}
