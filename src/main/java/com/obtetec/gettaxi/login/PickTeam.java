/*
 * The launcher. It takes what the app was opened with (a deep link or a tapped notification)
 * as the page to show once the member is in, then routes: a member already signed in this
 * process goes to Controller; a member signed in before is logged in again with the stored
 * phone and password, then goes to Controller; anyone else goes to ActivityRegister, once the
 * login server's refusal has brought the register screens' settings (LoginSettings).
 */
package com.obtetec.gettaxi.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.AppLinkTrack;
import com.obtetec.gettaxi.asynctask.DoLogin;
import com.obtetec.gettaxi.asynctask.GetInJson;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.util.CrashUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PickTeam extends BaseActivity {

    private static final ExecutorService TASKS = Executors.newCachedThreadPool();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_team);
        readLaunchIntent(getIntent());
        route();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readLaunchIntent(intent);
        route();
    }

    /**
     * A link's query parameters, or a notification's extras, become the scheme data that
     * Controller opens (its "page"), stamped with the time they came.
     */
    private void readLaunchIntent(Intent intent) {
        Uri uri = intent.getData();
        Bundle data = null;
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
            data = new Bundle();
            for (String name : uri.getQueryParameterNames()) {
                data.putString(name, uri.getQueryParameter(name));
            }
            readLinkAddresses(data);
            trackAppLink(uri.toString());
        } else if (intent.getExtras() != null && intent.getExtras().containsKey("page")) {
            data = new Bundle(intent.getExtras());
        }
        if (data != null) {
            data.putLong("time", System.currentTimeMillis());
            app.setSchemeData(data);
        }
    }

    /**
     * A call or booking link gives its stops in the geocoder's address form (JSON), which the call
     * and booking screens read as addresses; one that does not parse is left out.
     */
    private static void readLinkAddresses(Bundle data) {
        for (String name : new String[]{"origin_address", "destination_address", "origin_address_only", "destination_address_only",
                "booking_origin_address", "booking_destation_address"}) {
            String text = data.getString(name);
            if (text == null) continue;
            data.remove(name);
            try {
                data.putSerializable(name, new Address(new JSONObject(text)));
            } catch (JSONException e) {
                CrashUtil.logException(e);
            }
        }
    }

    /**
     * The link's campaign data is kept on the app and reported once.
     */
    private void trackAppLink(String link) {
        GetInJson getInJson = new GetInJson(injson -> {
            if (injson == null) return;
            app.injson = injson;
            new AppLinkTrack(app, result -> { }).executeOnExecutor(TASKS);
        });
        getInJson.executeOnExecutor(TASKS, getInJson.new Request(link));
    }

    private void route() {
        if (app.isLoginSuccess()) {
            toController();
            return;
        }
        SharedPreferences pref = getSharedPreferences("PickTeam", MODE_PRIVATE);
        String phone = pref.getString("phone", "");
        // The call-car build checks its partner list while logging in, which ActivityRegister does.
        if (TaxiApp.isCallCar()) {
            toRegister();
            return;
        }
        new DoLogin(app, result -> {
            if (result != null && "success".equals(DoLogin.initParameters(this, result))) {
                getSharedPreferences("loginJson", MODE_PRIVATE).edit().putString("loginJson", result.toString()).apply();
                DoLogin.onLoginSuccess(app, this, null);
                toController();
            } else {
                toRegister();
            }
        }).executeOnExecutor(TASKS, phone, pref.getString("password", ""));
    }

    private void toController() {
        Intent intent = new Intent(this, Controller.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void toRegister() {
        startActivity(new Intent(this, ActivityRegister.class));
        finish();
    }
}
