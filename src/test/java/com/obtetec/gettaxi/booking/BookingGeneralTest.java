/*
 * Booking a general ride for later: a member opens the booking page with two places and a
 * time tomorrow, asks for the estimate, books it, and lands on the booking list, which holds the
 * booking the stand-in stored; its pay row opens the pay choice. The car type and
 * extra picked in the estimate are what is booked and charged. A ride sooner than the booking
 * server allows is refused with its message instead of an estimate, and a taxi called now
 * instead takes the booking's route and note to the driver.
 */
package com.obtetec.gettaxi.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp")
public class BookingGeneralTest {

    @Test
    public void memberBooksGeneralRideAndSeesItListed() throws Exception {
        BookingMainActivity main = openGeneralForm("0900000004", 24 * 60);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        // the pay row shows the card on file and opens the pay choice
        assertTrue(form.btnPayMethod.getText().toString(), StartApp.screenText(form.layoutPaymethod).contains(form.btnPayMethod.getText()));
        RentLaunchTest.tap(form.layoutPaymethod);
        assertEquals(PaySelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        RentLaunchTest.tap(form.btnComplete);
        PayScreens.waitFor("the booking's estimate page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment") != null);
        BookingEstimateFragment estimate = (BookingEstimateFragment) main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment");
        assertNotNull(estimate);
        assertTrue(StartApp.screenText(estimate.getView()), StartApp.screenText(estimate.getView()).contains("$210"));
        // 預估車資 and 預估里程 have no action: no button shows under them
        for (int i = 0; i < estimate.recyclerEstimate.getChildCount(); i++) {
            assertFalse(estimate.recyclerEstimate.getChildAt(i).findViewById(R.id.btn_action).isShown());
        }
        RentLaunchTest.tap(estimate.btnComplete);
        PayScreens.waitFor("the booking's result", () -> estimate.bookingResult != null);
        PayScreens.clickDialogButton("查看預約");
        PayScreens.waitFor("the booking list", () -> main.getSupportFragmentManager().findFragmentByTag("bookingState") != null);
        BookingStateList list = (BookingStateList) main.getSupportFragmentManager().findFragmentByTag("bookingState");
        PayScreens.waitFor("the booking in the list", () -> list.bookingStateProcessing.bookingStates.size() > 0);
        assertEquals(1, list.bookingStateProcessing.bookingStates.size());
        assertEquals(estimate.bookingResult.getId(), list.bookingStateProcessing.bookingStates.get(0).getBookingId());
        assertEquals("臺北市信義區信義路五段7號", list.bookingStateProcessing.bookingStates.get(0).getDestination().getDisplay());
        // the list then opens the new booking's detail; its reply must land in this test, not the next
        PayScreens.waitFor("the booking's detail page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingDetail") != null);
    }

    @Test
    public void carTypeAndExtraChosenInEstimateAreBooked() throws Exception {
        BookingMainActivity main = openGeneralForm("0900000002", 24 * 60);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        RentLaunchTest.tap(form.btnComplete);
        PayScreens.waitFor("the car type choice page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingEstimateSelectedFragment") != null);
        BookingEstimateSelectedFragment choice = (BookingEstimateSelectedFragment) main.getSupportFragmentManager().findFragmentByTag("bookingEstimateSelectedFragment");
        PayScreens.waitFor("the car types and other fees listed", () -> choice.binding.recyclerCarType.getChildCount() > 1 && choice.binding.recyclerOtherFee.getChildCount() > 0);
        RentLaunchTest.tapRow(choice.binding.recyclerCarType, 1, true);
        RentLaunchTest.tapRow(choice.binding.recyclerOtherFee, 0, true);
        RentLaunchTest.tap(choice.binding.btnOk);
        BookingEstimateFragment estimate = (BookingEstimateFragment) main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment");
        PayScreens.waitFor("大型車 in the car type row", () -> StartApp.screenText(estimate.layoutCarType).contains("大型車"));
        RentLaunchTest.tap(estimate.btnComplete);
        PayScreens.waitFor("the booking's result with the large car", () -> estimate.bookingResult != null);
        PayScreens.clickDialogButton("查看預約");
        BookingStateList list = (BookingStateList) main.getSupportFragmentManager().findFragmentByTag("bookingState");
        PayScreens.waitFor("the large car's booking in the list", () -> list.bookingStateProcessing.bookingStates.size() > 0);
        // the larger car is a quarter dearer (210 -> 262), and the extra adds 50
        assertEquals("312", list.bookingStateProcessing.bookingStates.get(0).getAmt());
        PayScreens.waitFor("the large car's detail page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingDetail") != null);
    }

    @Test
    public void rideTooSoonIsRefusedWithServersMessage() throws Exception {
        BookingMainActivity main = openGeneralForm("0900000003", 20);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        RentLaunchTest.tap(form.btnComplete);
        PayScreens.waitFor("the booking-not-allowed page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingNotAllowFragment") != null);
        BookingNotAllowFragment notAllowed = (BookingNotAllowFragment) main.getSupportFragmentManager().findFragmentByTag("bookingNotAllowFragment");
        assertNotNull(notAllowed);
        assertTrue(StartApp.screenText(notAllowed.getView()), StartApp.screenText(notAllowed.getView()).contains("預約時間需在 60 分鐘後"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment"));

        // calling a taxi now instead takes the booking's route and its note to the driver to the call screen
        RentLaunchTest.tap(notAllowed.btnCallNow);
        CallCarActivity call = (CallCarActivity) StartApp.follow(main, null);
        assertEquals("臺北市中正區北平西路3號", call.dispatchInfo.getOrigin().getAddress());
        assertEquals("臺北市信義區信義路五段7號", call.dispatchInfo.getDestination().getAddress());
        assertTrue(notAllowed.drvMsg, notAllowed.drvMsg.length() > 0 && call.btnDriverMsg.getText().toString().contains(notAllowed.drvMsg));
    }

    /** A member with a card on file (the settings' test card, as booking asks for one) opens a general booking from 臺北車站 to 台北101. */
    private static BookingMainActivity openGeneralForm(String phone, int minutesAhead) throws Exception {
        BaseActivity home = MemberLogin.logIn(phone);
        MenuPaySetting paySetting = PayScreens.start(MenuPaySetting.class, new Intent());
        paySetting.btnTest.performClick();
        PayScreens.clickDialogButton("新增可用的信用卡");
        paySetting.finish();
        ArrayList<Address> points = new ArrayList<>();
        points.add(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
        points.add(new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468), "台北101", "110", "臺北市", "信義區"));
        Bundle bundle = new Bundle();
        bundle.putString("type", "General");
        bundle.putSerializable("point", points);
        bundle.putLong("time", System.currentTimeMillis() + minutesAhead * 60_000L);
        Page.PAGE_BOOKING.goTo(home, bundle, null);
        Activity shown = StartApp.follow(home, null);
        assertTrue(shown.getClass().getName(), shown instanceof BookingMainActivity);
        return (BookingMainActivity) shown;
    }
}
