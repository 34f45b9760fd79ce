/*
 * No car: when the dispatch server's search ends with no car, the call screen drops the
 * work and offers booking instead, which opens the booking screen at the device's place; when a
 * booking finds no car, its push offers to book again, which opens the booking form with the
 * booking's stops; when the driver gives a taken ride up, the abandon dialog shows the dispatch
 * settings' message and acknowledging it drops the work.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Activity;
import android.content.Intent;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.booking.BookingFragment;
import com.obtetec.gettaxi.booking.BookingMainActivity;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.util.PushMessagingService;
import com.obtetec.gettaxi.pay.PayScreens;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoCarTest {

    @Test
    public void searchWithNoCarOffersBookingInstead() throws Exception {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        // the device knows where it is, as on the map home the call starts from
        CallTaxiTest.atTaipei101();
        CallCarActivity call = CallTaxiTest.callScreen("0912000641");
        Work work = CallTaxiTest.callTaxi(call);
        CarComingTest.driver(work, 1);
        PayScreens.until("the offer to book instead", () -> PayScreens.dialogText().contains(app.getString(R.string.call_car_to_booking)));
        String noCarMsg = call.dispatchInfo.getSelectedCondition().getNoCarMsg();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(noCarMsg.length() > 0 ? noCarMsg : app.getString(R.string.call_car_no_car)));
        assertFalse(app.getWorkList().containsKey(work.getWorkId()));
        PayScreens.clickDialogButton(app.getString(R.string.call_car_to_booking));
        Activity booking = call;
        for (long until = System.currentTimeMillis() + 15000; !(booking instanceof BookingMainActivity) && System.currentTimeMillis() < until; ) {
            booking = StartApp.follow(booking, null);
        }
        assertTrue(booking.getClass().getName(), booking instanceof BookingMainActivity);
        assertEquals("General", booking.getIntent().getStringExtra("type"));
        assertEquals(1, ((BookingMainActivity) booking).point.size());
    }

    @Test
    public void bookingWithNoCarPushOffersToBookAgain() throws Exception {
        GmapMainActivity home = CallTaxiTest.mapHome("0912000643");
        // the booking server tells the member by push that no car took the booking
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        push.putExtra("from", "fcm-sender");
        push.putExtra("title", "預約叫車通知");
        push.putExtra("msg", "您預約的車輛尚未派遣成功");
        push.putExtra("type", "4");
        push.putExtra("page", "bookingnocar");
        push.putExtra("para", "{\"Type\":\"General\",\"Alert\":\"目前無車可派，要改約其他時間嗎？\","
                + "\"OnLocation\":\"臺北市中正區北平西路3號\",\"OnLocationLatitude\":25.047924,\"OnLocationLongitude\":121.517081,"
                + "\"OffLocation\":\"臺北市信義區信義路五段7號\",\"OffLocationLatitude\":25.033964,\"OffLocationLongitude\":121.564468,"
                + "\"ButtonList\":[{\"Text\":\"改約時間\",\"Action\":\"Retry\"},{\"Text\":\"稍後再說\",\"Action\":\"Cancel\"}]}");
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        PayScreens.waitFor("目前無車可派 notice", () -> PayScreens.dialogText().contains("目前無車可派"));
        PayScreens.clickDialogButton("改約時間");
        Activity booking = home;
        for (long until = System.currentTimeMillis() + 15000; !(booking instanceof BookingMainActivity) && System.currentTimeMillis() < until; ) {
            booking = StartApp.follow(booking, null);
        }
        assertTrue(booking.getClass().getName(), booking instanceof BookingMainActivity);
        BookingMainActivity main = (BookingMainActivity) booking;
        // the form of the booking's kind opens with its places
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        PayScreens.waitFor("the booking form with the destination", () -> form.editDestination != null && form.editDestination.getText().length() > 0);
        assertEquals("General", form.bookingType);
        // the stops are the booking's (the form fills in their address parts from the map service)
        assertEquals(25.047924, form.point.get(0).getLocation().latitude, 1e-6);
        assertEquals(121.517081, form.point.get(0).getLocation().longitude, 1e-6);
        assertEquals(25.033964, form.point.get(form.point.size() - 1).getLocation().latitude, 1e-6);
        assertEquals(121.564468, form.point.get(form.point.size() - 1).getLocation().longitude, 1e-6);
    }

    @Test
    public void driverGivingUpShowsTheAbandonDialogAndDropsTheWork() throws Exception {
        CarComing coming = CarComingTest.carComing("0912000642");
        Work work = coming.work;
        CarComingTest.driver(work, 7);
        PayScreens.until("the driver's abandon notice", () -> PayScreens.dialogText().contains(coming.app.getString(R.string.driver_abandon_title)));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(coming.app.getDispatchSettings().getDriverAbandonMsg()));
        PayScreens.clickDialogButton(coming.app.getString(R.string.understand));
        assertFalse(coming.app.getWorkList().containsKey(work.getWorkId()));
        Activity home = StartApp.follow(coming, null);
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity || home instanceof MainActivity);
    }
}
