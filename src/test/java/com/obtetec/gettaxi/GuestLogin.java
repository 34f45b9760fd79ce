/*
 * For the tests of the screens behind the login: starts the app, takes "skip" on the register
 * screen and waits until the login server has let the guest in (the app's own DoLogin path),
 * without opening the home screen.
 */
package com.obtetec.gettaxi;

import com.obtetec.gettaxi.login.ActivityRegister;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.view.MtaxiButton;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class GuestLogin {
    private GuestLogin() { }

    public static TaxiApp logIn() throws InterruptedException {
        ActivityRegister register = (ActivityRegister) StartApp.launch();
        MtaxiButton skip = register.btnSkip.isShown() ? register.btnSkip : register.btnSkipEn;
        skip.performClick();
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.waitFor("guest login", app::isLoginSuccess);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return app;
    }
}
