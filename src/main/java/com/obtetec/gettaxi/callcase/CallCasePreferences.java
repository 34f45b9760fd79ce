/*
 * Keeps the call-case account's own sender/receiver details (the "same as me" address) in the
 * "CallCase" preferences, as Gson JSON.
 */
package com.obtetec.gettaxi.callcase;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcase.data.CallCaseAddress;

public class CallCasePreferences {
    private static final String KEY_USER_ADDRESS = "userCallCaseAddress";

    private static SharedPreferences pref() {
        return TaxiApp.getAppContext().getSharedPreferences("CallCase", Context.MODE_PRIVATE);
    }

    public static void updateUserCallCaseAddress(CallCaseAddress address) {
        pref().edit().putString(KEY_USER_ADDRESS, new Gson().toJson(address)).apply();
    }

    public static CallCaseAddress getUserCallCaseAddress() {
        String json = pref().getString(KEY_USER_ADDRESS, null);
        return json == null ? null : new Gson().fromJson(json, CallCaseAddress.class);
    }
}
