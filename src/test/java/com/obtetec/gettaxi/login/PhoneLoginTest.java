/*
 * Log in with a phone number and password: the register screen's hidden entry (three taps
 * on the logo) opens the phone screen; the login server asks a new number for a password, which
 * registers it, and the app then leaves the login screens as a member. The app starts as one that was sent a number before (its phone
 * kept, no password), so the launcher's login attempt brings the login texts the screens show. A
 * registered number sent with a wrong password is told the service line to call, from those texts.
 * The phone screen's help link opens the login help page.
 * The hidden debug screen: three taps on the register screen's debug spot open it, fewer don't.
 */
package com.obtetec.gettaxi.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.obtetec.gettaxi.ActivityDebug;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.DoLogin;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.rent.RentalOrderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /** Opens the phone screen from the register screen and sends the number; returns the screen. */
    public static ActivityPhoneRegister sendNumber(String phone) throws Exception {
        ActivityPhoneRegister screen = phoneScreen();
        screen.editPhone.setText(phone);
        screen.editPhoneNoTw.setText(phone);
        screen.btnReg.performClick();
        return screen;
    }

    /** Opens the phone screen from the register screen. */
    static ActivityPhoneRegister phoneScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit().putString("phone", "0912000300").commit();
        Activity shown = StartApp.launch();
        // the launcher waits for the login server's answer before it opens the register screen
        for (long until = System.currentTimeMillis() + 10000; !(shown instanceof ActivityRegister) && System.currentTimeMillis() < until; ) {
            shown = StartApp.follow(shown, null);
        }
        return phoneScreen((ActivityRegister) shown);
    }

    /** Opens the phone screen from the register screen shown: three taps on its logo. */
    public static ActivityPhoneRegister phoneScreen(ActivityRegister register) throws Exception {
        for (int i = 0; i < 3; i++) RentLaunchTest.tap(register.imgLogo);
        return (ActivityPhoneRegister) StartApp.follow(register, null);
    }

    /** Waits for the password dialog the login server's answer opens, types the password and sends it. */
    public static void answerPassword(ActivityPhoneRegister screen, String password) throws Exception {
        PayScreens.waitFor("the login server's password dialog", () -> screen.loginRespDialog != null && screen.loginRespDialog.isShowing());
        ((EditText) screen.loginRespDialog.findViewById(1001)).setText(password);
        ((AlertDialog) screen.loginRespDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newNumberRegistersWithPasswordAndLogsIn() throws Exception {
        ActivityPhoneRegister screen = sendNumber("0912000301");
        answerPassword(screen, "pw301");
        Activity next = StartApp.follow(screen, null);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        assertTrue(app.isLoginSuccess());
        assertFalse(app.getMemberProfile().isGuest());
        assertEquals("0912000301", screen.getSharedPreferences("PickTeam", 0).getString("phone", ""));
        assertTrue(next.getClass().getName(), !(next instanceof ActivityPhoneRegister));
    }

    @Test
    public void wrongPasswordIsToldTheServiceLine() throws Exception {
        // the number was registered on another phone before
        new DoLogin((TaxiApp) RuntimeEnvironment.getApplication(), result -> { })
                .executeOnExecutor(Executors.newSingleThreadExecutor(), "0912000302", "pw302").get();
        ActivityPhoneRegister screen = sendNumber("0912000302");
        answerPassword(screen, "pw999");
        shadowOf(Looper.getMainLooper()).idle();
        // the waiting dialog's button reads the login server's text
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("取消驗證"));
        PayScreens.waitFor("驗證碼錯誤", () -> PayScreens.dialogText().contains("驗證碼錯誤"));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("0912000302") && PayScreens.dialogText().contains("0800000123"));
        assertFalse(((TaxiApp) RuntimeEnvironment.getApplication()).isLoginSuccess());
    }

    /** The phone screen's text links its 說明 to the login help page. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void helpLinkOpensTheLoginHelpPage() throws Exception {
        ActivityPhoneRegister screen = phoneScreen();
        RentalOrderTest.tapLink(screen.textHelp, screen.getString(R.string.help));
        MWebView page = (MWebView) StartApp.follow(screen, null);
        assertEquals("https://www.taxi-service.example/mtaxi/login_help", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void threeTapsOnTheDebugSpotOpenTheDebugScreen() throws Exception {
        ActivityRegister register = (ActivityRegister) StartApp.launch();
        register.btnDebug.performClick();
        register.btnDebug.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        register.btnDebug.performClick();
        Activity shown = StartApp.follow(register, null);
        assertTrue(shown.getClass().getName(), shown instanceof ActivityDebug);
        assertTrue(shown.getWindow().getDecorView().isShown());
    }
}
