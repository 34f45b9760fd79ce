/*
 * For the tests of the payment screens: logs a member in the way the launcher does for one who
 * signed in before (PickTeam with the stored phone and password, the app's own DoLogin against
 * the backends' stand-in), starts the screens the app asks for, reads and clicks the app's
 * JDialog dialogs, taps list rows and saves a card.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.util.ClickableRecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public final class PayScreens {
    /** One of the numbers MenuPaySetting shows its test-card button to. */
    public static final String PHONE = "0900000001";

    private PayScreens() { }

    public static TaxiApp logIn() {
        return logIn(PHONE);
    }

    public static TaxiApp logIn(String phone) {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        // the phone is on silent, so the scanners give no beep
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.getSharedPreferences("PickTeam", Context.MODE_PRIVATE).edit()
                .putString("phone", phone).putString("password", "1234").commit();
        Robolectric.buildActivity(PickTeam.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        waitFor("member login", app::isLoginSuccess);
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (long until = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > until) fail("no " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's clock run (its timers, timeouts, state polls and frames) until the condition holds, at most a minute of it. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Starts the activity the app asked for last, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to, Intent request) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a card through the payment settings' test-card button and makes it the default card. */
    public static void saveTestCard() {
        MenuPaySetting menu = start(MenuPaySetting.class, new Intent());
        menu.btnTest.performClick();
        clickDialogButton("新增可用的信用卡");
        menu.listPersonCard.performItemClick(null, 0, 0);
        PayEditCreditCard editor = next(PayEditCreditCard.class);
        editor.checkboxDefaultCard.performClick();
        editor.finish();
        menu.finish();
    }

    /** What the ClickableRecyclerView reports for a tap on a row. */
    public static void tapRow(ClickableRecyclerView rows, int index) throws Exception {
        Field listener = ClickableRecyclerView.class.getDeclaredField("onItemClickListener");
        listener.setAccessible(true);
        ((ClickableRecyclerView.OnItemClickListener) listener.get(rows)).onClick(rows.getChildAt(index), index, 0);
    }

    /** The texts the dialog shown last holds, one a line ("" before any dialog). */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) return "";
        return texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /** Clicks the button of the dialog shown last that reads text. */
    public static void clickDialogButton(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text + " in " + dialogText(), button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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

    private static StringBuilder texts(View view, StringBuilder into) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) into.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }
}
