/*
 * The suite's waits (waitFor, and until that lets the app's clock run), the hand-back of a result,
 * the shown dialog's texts and buttons; for the tests of the payment screens it also starts the
 * screens the app asks for and saves a card.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (long until = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > until) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's clock run 200 ms a step (frames held behind a barrier need it) until the condition holds; fails after a minute of it. */
    public static void until(String what, BooleanSupplier condition) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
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

    /** The texts of the latest dialog if it is showing, else "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : StartApp.screenText(dialog.getWindow().getDecorView());
    }

    /** Taps the shown button (a view that takes clicks) of the latest dialog that reads the text. */
    public static void clickDialogButton(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no button " + text + " in " + dialogText(), button);
        until(text + " laid out", () -> button.getWidth() > 0); // a new dialog's layout waits for a frame
        RentLaunchTest.tap(button);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
