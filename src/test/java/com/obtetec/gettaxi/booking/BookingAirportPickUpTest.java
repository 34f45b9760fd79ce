/*
 * B2, an airport pick-up booking: on the pick-up tab the member picks tomorrow's flight from the
 * flight list, which sets the pick-up at its arrival airport, and gets the estimate for that
 * flight.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp")
public class BookingAirportPickUpTest {

    @Test
    public void flightChosenSetsAirportPickupAndEstimateNamesIt() throws Exception {
        BaseActivity home = MemberLogin.logIn("0900000005");
        MenuPaySetting paySetting = PayScreens.start(MenuPaySetting.class, new Intent());
        paySetting.btnTest.performClick();
        PayScreens.clickDialogButton("新增可用的信用卡");
        paySetting.finish();
        ArrayList<Address> points = new ArrayList<>();
        points.add(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
        points.add(new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468), "台北101", "110", "臺北市", "信義區"));
        Bundle bundle = new Bundle();
        bundle.putString("type", "AirportPickUp");
        bundle.putSerializable("point", points);
        bundle.putLong("time", System.currentTimeMillis() + 24 * 3600_000L);
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        BookingMainActivity main = (BookingMainActivity) StartApp.follow(home, null);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        assertEquals("AirportPickUp", form.bookingType);

        RentLaunchTest.tap(form.editFlight);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        SelectFlightNumber flights = PayScreens.next(SelectFlightNumber.class);
        PayScreens.waitFor("the flights listed", () -> flights.recyclerFlightNumber.getChildCount() > 0);
        RentLaunchTest.tapRow(flights.recyclerFlightNumber, 0, true);
        PayScreens.returnResult(flights, main, request);
        assertEquals("CI101", form.editFlight.getText().toString());
        PayScreens.waitFor("the airport as the pick-up", () -> form.point.get(0) != null && form.point.get(0).getLocation().latitude > 25.07);

        RentLaunchTest.tap(form.btnComplete);
        PayScreens.waitFor("the booking's estimate page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment") != null);
        BookingEstimateFragment estimate = (BookingEstimateFragment) main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment");
        assertNotNull(estimate);
        // the estimate is priced from the arrival terminal, for the flight chosen
        assertTrue(StartApp.screenText(estimate.getView()), StartApp.screenText(estimate.getView()).contains("33.4 公里"));
        assertEquals("CI101", estimate.bookingEstimate.getBookingContentList().get(2).getContent());
    }
}
