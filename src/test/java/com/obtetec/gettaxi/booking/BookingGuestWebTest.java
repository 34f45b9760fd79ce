/*
 * B10, booking as a guest: the booking page sends a guest to the web booking page of the kind
 * asked for and offers to register; a kind with no web page only offers to register. A booking
 * form of the home screen offers the web page of its kind.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;
import android.os.Bundle;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.pay.PayScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingGuestWebTest {

    @Test
    public void guestGetsWebBookingPageAndRegisterOffer() throws Exception {
        BaseActivity home = MemberLogin.logIn("0900000000");
        assertTrue(((TaxiApp) home.getApplication()).getMemberProfile().isGuest());
        Bundle bundle = new Bundle();
        bundle.putString("type", "bookinggeneral");
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(home.getString(R.string.booking_airport_general_web), web.getData().toString());
        assertTrue(PayScreens.dialogText().contains(home.getString(R.string.login_register_booking_to_register)));

        bundle.putString("type", "General");
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // a booking form of the home screen (its booking type) offers the web page of its kind
        ((GmapMainActivity) home).toBooking("AirportSeeOff");
        PayScreens.clickDialogButton(home.getString(R.string.login_register_booking_to_web));
        web = shadowOf(home).getNextStartedActivity();
        assertEquals(home.getString(R.string.booking_airport_seeoff_web), web.getData().toString());
    }
}
