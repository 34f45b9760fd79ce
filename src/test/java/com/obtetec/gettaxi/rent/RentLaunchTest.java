/*
 * R1, the rental section: a member opens it as the home's "168rent" button does; the uuid check,
 * sign-in (registering the member first) and the SDK set-up lead to the rental home, which lists
 * the rental places by region; a place opens the car search
 * there, which first asks for the dates. An access token the service refuses (401) signs the
 * member out of the section.
 */
package com.obtetec.gettaxi.rent;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RentLaunchTest {

    /** The taxi home the rental section was last opened from. */
    static com.obtetec.gettaxi.BaseActivity home;

    /** Logs a member in and opens the rental section as the home's "168rent" button does. */
    public static Activity openRent(String phone) throws InterruptedException {
        home = MemberLogin.logIn(phone);
        return reopen();
    }

    /** Opens the rental section again from the same taxi home. */
    static Activity reopen() throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putString("page", "168rent");
        Page.PAGE_168_RENT.goTo(home, bundle, null);
        return StartApp.follow(home, null);
    }

    /** A finger's tap on a list's row (lists that take taps by touch). */
    public static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rentPageSignsInAndShowsHomePlaces() throws Exception {
        Activity rent = openRent("0912015001");
        assertTrue(rent.getClass().getName(), rent instanceof RentMainActivity);
        TaxiApp app = (TaxiApp) rent.getApplicationContext();
        assertFalse(app.getRentAccessToken().isEmpty());
        String text = StartApp.screenText(rent.getWindow().getDecorView());
        assertTrue(text, text.contains("台北車站") && text.contains("中部"));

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
        com.aminography.primedatepicker.calendarview.PrimeCalendarView picker = rent.findViewById(R.id.calendar_picker);
        RentalCarSearchTest.tapDay(picker, 1);
        RentalCarSearchTest.tapDay(picker, 2);
        rent.findViewById(R.id.btn_searching).performClick();
        MemberLogin.await(rent::isFinishing);
        assertTrue(rent.isFinishing());
        assertEquals("", app.getRentAccessToken());
    }
}
