/*
 * The way in: a first start lands on the register screen, and "skip" logs in as a guest through
 * the login server and ends on the home screen.
 */
package com.obtetec.gettaxi;

import android.app.Activity;

import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.callcar.MainActivity;
import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.view.MtaxiButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstStartGoesToRegister() throws Exception {
        assertTrue(StartApp.launch() instanceof ActivityRegister);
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
        assertTrue(home.getClass().getName(), home instanceof MainActivity || home instanceof GmapMainActivity);
    }
}
