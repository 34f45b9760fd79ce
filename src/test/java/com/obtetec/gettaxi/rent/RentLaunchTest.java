/*
 * The rental section: a member opens it from the personal menu's server button "租車"
 * (page "168rent"); the uuid check, sign-in (registering the member first) and the SDK set-up
 * lead to the rental home, which lists the rental places by region; a place opens the car search
 * there, which first asks for the dates. An access token the service refuses (401) signs the
 * member out of the section. The helpers here tap only what a user can: views that are shown,
 * enabled and have a size.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RentLaunchTest {

    /** Starts the app as a member, opens the personal menu from the taxi home and takes its rental button. */
    public static Activity openRent(String phone) throws InterruptedException {
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn(phone);
        tap(home.btnPersonal);
        MenuMainPage menu = (MenuMainPage) StartApp.follow(home, null);
        PayScreens.waitFor("租車", () -> textView(menu.layoutFunction, "租車") != null);
        View tile = textView(menu.layoutFunction, "租車");
        assertNotNull(StartApp.screenText(menu.layoutFunction), tile);
        tap((View) tile.getParent());
        return StartApp.follow(menu, null);
    }

    /** A user's tap: only on a view that is shown, enabled and has a size. */
    public static void tap(View view) {
        assertNotNull(view);
        assertTrue(view + " is not shown with a size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(view + " is not enabled", view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap (down and up) on the middle of a list's row, once the row is laid out and shown with a size. */
    public static void tapRow(RecyclerView list, int index) {
        tapRow(list, index, false);
    }

    /**
     * The same tap on any list, in the row's middle or on its top line (where a row with a button
     * in its middle takes the tap itself); the clock moves on for the frames a screen holds back.
     */
    public static void tapRow(ViewGroup list, int index, boolean topLine) {
        PayScreens.until("row " + index + " of " + list, () -> list.getChildCount() > index && !list.isLayoutRequested()
                && !(list instanceof RecyclerView && ((RecyclerView) list).hasPendingAdapterUpdates()));
        View row = list.getChildAt(index);
        assertTrue("row " + index + " is not shown with a size", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + (topLine ? Math.min(5, row.getHeight() / 2f) : row.getHeight() / 2f);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the view of a row of the list that answers to the id (the row's own tap target). */
    public static void tapInRow(RecyclerView list, int index, int id) {
        View row = list.getChildAt(index);
        assertNotNull("no row " + index, row);
        tap(row.findViewById(id));
    }

    /** Takes the bottom bar's tab of that destination. */
    public static void tapTab(Activity rent, int destination) throws InterruptedException {
        tap(rent.findViewById(R.id.bottomNav).findViewById(destination));
        StartApp.follow(rent, null);
    }

    /**
     * Takes the row of the latest dialog's list that shows the text, scrolled into view first as a
     * user scrolls to it. The list's children are its shown rows only: the row of adapter
     * position p is child p - getFirstVisiblePosition().
     */
    public static void tapDialogItem(String text) {
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        PayScreens.until("the dialog's list of " + text, () -> items.getChildCount() > 0 && !items.isLayoutRequested());
        for (int i = 0; i < items.getCount(); i++) {
            if (!text.contentEquals(String.valueOf(items.getItemAtPosition(i)))) continue;
            int position = i;
            if (position < items.getFirstVisiblePosition() || position > items.getLastVisiblePosition()) items.setSelection(position);
            PayScreens.until(text + " scrolled into the dialog's list", () -> !items.isLayoutRequested()
                    && position >= items.getFirstVisiblePosition() && position <= items.getLastVisiblePosition());
            View row = items.getChildAt(position - items.getFirstVisiblePosition());
            assertNotNull(text + " is not the row of its position", textView(row, text));
            assertTrue(text + " is not shown with a size", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
            items.performItemClick(row, position, items.getItemIdAtPosition(position));
            return;
        }
        throw new AssertionError("no " + text + " in " + PayScreens.dialogText());
    }

    /** The shown text view under the view that shows exactly the text, or null. */
    static TextView textView(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void rentButtonSignsInAndShowsHomePlaces() throws Exception {
        Activity rent = openRent("0912015001");
        assertTrue(rent.getClass().getName(), rent instanceof RentMainActivity);
        TaxiApp app = (TaxiApp) rent.getApplicationContext();
        assertFalse(app.getRentAccessToken().isEmpty());
        String text = StartApp.screenText(rent.getWindow().getDecorView());
        assertTrue(text, text.contains("台北車站") && text.contains("中部"));
        // every tab of the bottom bar shows its word
        assertTrue(text, text.contains("首頁") && text.contains("收藏") && text.contains("行程") && text.contains("更多"));

        // a tap on a place opens the car search there, which first asks for the dates
        tapRow(rent.findViewById(R.id.recycler_city), 0);
        StartApp.follow(rent, null);
        assertEquals(R.id.calendarFragment, ((RentMainActivity) rent).navController.getCurrentDestination().getId());
    }

    /** An access token the rental service no longer takes signs the member out of the section. */
    @Test
    public void expiredTokenLeavesRentalSection() throws Exception {
        Activity rent = openRent("0912015005");
        TaxiApp app = (TaxiApp) rent.getApplicationContext();
        app.setRentAccessToken("expired");
        tapRow(rent.findViewById(R.id.recycler_city), 0);
        StartApp.follow(rent, null);
        RentalCarSearchTest.pickDays(rent, 1, 2);
        tap(rent.findViewById(R.id.btn_searching));
        PayScreens.waitFor("the rental section to close", rent::isFinishing);
        assertTrue(rent.isFinishing());
        assertEquals("", app.getRentAccessToken());
    }
}
