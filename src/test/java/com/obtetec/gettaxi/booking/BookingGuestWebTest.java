/*
 * Booking as a guest: a link to a booking kind sends a guest to that kind's web booking page
 * and offers to register; a kind with no web page only offers to register. A booking form of the
 * home screen offers the web page of its kind.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingGuestWebTest {

    @Test
    public void guestLinksOpenTheirKindsWebBookingPageAndRegisterOffer() throws Exception {
        BaseActivity home = MemberLogin.logIn("0900000000");
        assertTrue(((TaxiApp) home.getApplication()).getMemberProfile().isGuest());
        String register = home.getString(R.string.login_register_booking_hint);
        Object[][] links = {{"bookinggeneral", R.string.booking_airport_general_web}, {"bookingairportseeoff", R.string.booking_airport_seeoff_web},
                {"traveltour", R.string.booking_airport_tour_list_web}, {"bookingdelivery", null}};
        for (Object[] link : links) {
            StartApp.toOtherApps.clear();
            StartApp.openLink(home, "page=" + link[0]);
            assertTrue(link[0] + ": " + PayScreens.dialogText(), PayScreens.dialogText().contains(register));
            if (link[1] == null) {
                assertTrue(StartApp.toOtherApps.isEmpty());
                continue;
            }
            Intent web = StartApp.toOtherApps.get(StartApp.toOtherApps.size() - 1);
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(home.getString((Integer) link[1]), web.getData().toString());
        }

        // a booking form of the home screen (its booking type) offers the web page of its kind
        ((GmapMainActivity) home).toBooking("AirportSeeOff");
        PayScreens.clickDialogButton(home.getString(R.string.login_register_booking_to_web));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.booking_airport_seeoff_web), web.getData().toString());
    }
}
