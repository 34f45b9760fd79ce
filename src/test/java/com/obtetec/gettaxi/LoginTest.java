/*
 * The way in: a first start lands on the register screen (the English one, its welcome in its
 * own words, for a phone outside Taiwan), and "skip" logs in as a guest through the login server
 * and ends on the home screen, which offers no update unless one is made. A "log in again" that
 * the login server refuses is told once, and no further attempt follows.
 */
package com.obtetec.gettaxi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obtetec.gettaxi.asynctask.DoLogin;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstStartGoesToRegister() throws Exception {
        Activity shown = StartApp.launch();
        assertTrue(shown.getClass().getName(), shown instanceof ActivityRegister);
        // outside Taiwan the English register screen welcomes in its own words
        String welcome = ((ActivityRegister) shown).textWelcomeMg.getText().toString();
        assertTrue(welcome, ((ActivityRegister) shown).layoutRegisterEN.isShown() && !welcome.isEmpty() && !welcome.contains("@"));
    }

    @Test
    public void skipLogsInAsGuestAndOpensHome() throws Exception {
        ActivityRegister register = (ActivityRegister) StartApp.launch();
        MtaxiButton skip = register.btnSkip.isShown() ? register.btnSkip : register.btnSkipEn;
        skip.performClick();
        Activity home = StartApp.follow(register, null);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        assertTrue(app.isLoginSuccess());
        assertTrue(app.getMemberProfile().isGuest());
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity);
        // the home map shows no update offer unless one is made
        GmapMainActivity map = (GmapMainActivity) home;
        assertFalse(map.btnUpdateNow.isShown() || map.btnUpdateSkip.isShown());
    }

    @Test
    public void refusedReloginIsToldOnceAndNotRetried() throws Exception {
        // the member's number got a new password on another phone; this one keeps the old
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        new DoLogin(app, result -> { }).executeOnExecutor(Executors.newSingleThreadExecutor(), "0912000310", "pwNew").get();
        app.getSharedPreferences("PickTeam", 0).edit().putString("phone", "0912000310").putString("password", "pwOld").commit();
        // a Taiwan SIM, whose register screen offers "log in again"
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("tw");
        Activity shown = StartApp.launch();
        for (long until = System.currentTimeMillis() + 10000; !(shown instanceof ActivityRegister) && System.currentTimeMillis() < until; ) {
            shown = StartApp.follow(shown, null);
        }
        ActivityRegister register = (ActivityRegister) shown;
        RentLaunchTest.tap(register.btnRelogin);
        String failed = app.getString(R.string.login_register_sms_fail);
        PayScreens.waitFor("the login failure", () -> PayScreens.dialogText().contains(failed));
        PayScreens.clickDialogButton(app.getString(R.string.ok));
        // the login settings' retry interval passes, and no attempt fails anew
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StartApp.follow(register, null);
        assertFalse(PayScreens.dialogText(), PayScreens.dialogText().contains(failed));
    }
}
