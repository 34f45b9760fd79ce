/*
 * The way in: a first start lands on the register screen (the English one, its welcome in its
 * own words, for a phone outside Taiwan), and "skip" logs in as a guest through the login server
 * and ends on the home screen, which offers no update unless one is made.
 */
package com.obtetec.gettaxi;

import android.app.Activity;

import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.view.MtaxiButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
