/*
 * For the tests of the member's pages: starts the app as a member who logged in before (the
 * phone and password the login screens store), so the launcher logs in again through the real
 * DoLogin and the backends' stand-in (which registers a new number), and returns the home screen.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.login.PickTeam;

import org.robolectric.RuntimeEnvironment;

public final class MemberLogin {
    private MemberLogin() { }

    public static BaseActivity logIn(String phone) throws InterruptedException {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PickTeam", 0).edit().putString("phone", phone).putString("password", "pw" + phone).commit();
        // the phone is on silent, so the scanners give no beep
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Activity home = StartApp.launch();
        // the launcher waits for the login server's answer before it moves on
        for (long until = System.currentTimeMillis() + 10000; (!app.isLoginSuccess() || home instanceof PickTeam || home instanceof Controller)
                && System.currentTimeMillis() < until; ) {
            home = StartApp.follow(home, null);
        }
        if (!app.isLoginSuccess()) throw new AssertionError("not logged in: " + home);
        return (BaseActivity) home;
    }

    /** Opens a page the way the app's buttons do and returns the screen it settles on. */
    public static Activity open(BaseActivity from, Page page) throws InterruptedException {
        page.goTo(from, null, null);
        return StartApp.follow(from, null);
    }
}
