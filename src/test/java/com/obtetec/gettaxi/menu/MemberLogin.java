/*
 * For the tests of the member's pages: starts the app as a member who logged in before (the
 * phone and password the login screens store), so the launcher logs in again through the real
 * DoLogin and the backends' stand-in (which registers a new number), and returns the home screen.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.login.PickTeam;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public final class MemberLogin {
    private MemberLogin() { }

    public static BaseActivity logIn(String phone) throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit()
                .putString("phone", phone).putString("password", "pw" + phone).commit();
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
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

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The texts of the latest dialog if it is showing, else "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : StartApp.screenText(dialog.getWindow().getDecorView());
    }

    /** Clicks the view of the latest dialog that shows the text. */
    public static void clickInDialog(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no " + text + " in " + dialogText());
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
