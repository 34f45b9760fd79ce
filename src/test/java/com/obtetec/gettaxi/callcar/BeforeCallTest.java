/*
 * Before the car is assigned: the stops entered by text (suggestions of the map service,
 * resolved by the geocoder) go from the text home through the stop editor to the call screen; the
 * stop editor's map pin and its list of nearby places set the pickup, and the pin map finds the
 * device once GPS is turned on in the settings; a
 * ride reminder calls a taxi from its pickup after the busy areas there are asked; the fixed-fare
 * condition gets its quote shown on the call screen and the call carries it; a quote raised
 * where few taxis are near asks once before the call, which may switch to the meter instead.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.BookingRemindListAdapter;
import com.obtetec.gettaxi.booking.BookingAirportPickUpTest;
import com.obtetec.gettaxi.booking.BookingRemindTest;
import com.obtetec.gettaxi.adapter.ConditionAdapter;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MenuFragmentBookingRemindList;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.menu.SelectConditionCallCarFragment;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BeforeCallTest {

    /** The screens the app has created, latest last (the host keeps no stack of them). */
    static final List<Activity> created = new ArrayList<>();

    public static <T extends Activity> T latest(Class<T> type) {
        for (int i = created.size() - 1; i >= 0; i--) if (type.isInstance(created.get(i))) return type.cast(created.get(i));
        throw new AssertionError("no " + type.getName());
    }

    @Before
    public void startAfresh() {
        // each test is a new start of the app (a new process), which holds no order yet
        DispatchActivity.dispatchInfo = null;
        recordScreens();
    }

    /** Keeps, from now on, each screen the app creates. */
    public static void recordScreens() {
        created.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    /** The member switches the map home (at Taipei 101) to the text home. */
    static MainActivity textHome(String phone) throws InterruptedException {
        GmapMainActivity map = CallTaxiTest.mapHome(phone);
        RentLaunchTest.tap(map.btnChangeTextMode);
        MainActivity main = latest(MainActivity.class);
        PayScreens.returnResult(map, main, map.getIntent());
        return main;
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp-xhdpi")
    public void destinationTypedOnTheTextHomeGoesToTheCallScreen() throws Exception {
        assertTrue(textHome("0912000611").isTextMode);
        // the app opened again on the stored text choice: its form rows carry the map home's icons
        MainActivity main = (MainActivity) MemberLogin.logIn("0912000611");
        assertEquals("臺北市信義區信義路五段7號", main.dispatchInfo.getOrigin().getAddress());
        View destination = (View) main.textDestination.getParent();
        assertTrue(BookingAirportPickUpTest.wholeOnScreen(destination, new Rect()));
        // the arrow slides the column to what lies below the stops, over the frames the window draws
        RentLaunchTest.tap(main.binding.imgArrowDown);
        View window = main.getWindow().getDecorView();
        PayScreens.until("the column scrolled", () -> {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            return main.binding.slideLayout.getScrollY() > 0;
        });
        // a swipe down brings the stops back
        CallOptionsTest.drag(main.binding.slideLayout, 600);
        PayScreens.until("the stops shown again", () -> main.binding.slideLayout.getScrollY() == 0);
        // the destination row opens the stop editor, which opens the address picker on it
        RentLaunchTest.tap(destination);
        AutocompleteAddress pick = (AutocompleteAddress) StartApp.follow(main, null);
        PlaceActivity place = latest(PlaceActivity.class);
        pick.textAddress.setText("台北車站");
        RentLaunchTest.tapRow(pick.listAutocomplete, 0, true);
        PayScreens.waitFor("the address picker to close", pick::isFinishing);
        PayScreens.returnResult(pick, place, pick.getIntent());
        assertEquals("臺北市中正區北平西路3號", place.point.get(1).getAddress());
        place.btnComplete.performClick();
        assertTrue(place.isFinishing());
        PayScreens.returnResult(place, main, place.getIntent());
        CallCarActivity call = (CallCarActivity) StartApp.follow(main, null);
        assertEquals("臺北市信義區信義路五段7號", call.dispatchInfo.getOrigin().getAddress());
        assertEquals("臺北市中正區北平西路3號", call.dispatchInfo.getDestination().getAddress());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp-xhdpi")
    public void textHomeLogoOpensTheMenu() throws Exception {
        MainActivity main = textHome("0912000620");
        // the map closes and the text home is on top again
        assertEquals(main, StartApp.follow(main, null));
        // the logo, the text home's only way to the menu, lies whole in the window
        assertTrue(BookingAirportPickUpTest.wholeOnScreen(main.binding.logo, new Rect()));
        RentLaunchTest.tap(main.binding.logo);
        Activity menu = StartApp.follow(main, null);
        assertTrue(menu.getClass().getName(), menu instanceof MenuMainPage);
    }

    @Test
    public void mapPinAndNearbyPlaceSetThePickup() throws Exception {
        MainActivity main = textHome("0912000619");
        // the pickup row opens the stop editor
        ((View) main.textOrigin.getParent()).performClick();
        PlaceActivity place = (PlaceActivity) StartApp.follow(main, null);
        // the map pin, dragged some 300 m north of Taipei 101, where the street has no number
        RentLaunchTest.tap(place.btnMapEdit);
        MapEditActivity pin = (MapEditActivity) StartApp.follow(place, null);
        CallOptionsTest.drag(pin.mapFragment.getView(), 300);
        PayScreens.until("the pin moved north", () -> pin.targetAddress.getLocation().latitude > 25.036);
        pin.btnComplete.performClick();
        PayScreens.returnResult(pin, place, pin.getIntent());
        assertEquals("臺北市信義區信義路五段", place.point.get(0).getAddress());
        // the places near the pin: Taipei 101 is one, with its number
        RentLaunchTest.tap(place.btnNearby);
        Nearby nearby = (Nearby) StartApp.follow(place, null);
        PayScreens.until("the nearby places listed", () -> nearby.listNearby.getChildCount() > 0);
        RentLaunchTest.tapRow(nearby.listNearby, 0, true);
        PayScreens.until("the nearby list to close", nearby::isFinishing);
        PayScreens.returnResult(nearby, place, nearby.getIntent());
        assertEquals("臺北市信義區信義路五段7號", place.point.get(0).getAddress());
        // with GPS off, the pin map's locate button offers the location settings
        RentLaunchTest.tap(place.btnMapEdit);
        MapEditActivity again = (MapEditActivity) StartApp.follow(place, null);
        LocationManager lm = (LocationManager) again.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        RentLaunchTest.tap(again.btnRetarget);
        PayScreens.clickDialogButton(again.getString(R.string.ok));
        Intent settings = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // GPS is turned on there, with the device at Taipei Main Station; back on the map, the
        // map goes to the device
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location station = new Location(LocationManager.GPS_PROVIDER);
        station.setLatitude(25.047924);
        station.setLongitude(121.517081);
        station.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(station);
        shadowOf(again).receiveResult(settings, Activity.RESULT_CANCELED, null);
        PayScreens.until("the map at the device", () -> Math.abs(again.mapView.getCameraPosition().target.latitude - 25.047924) < 1e-4);
    }

    @Test
    public void rideReminderCallsATaxiFromItsPickup() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn("0912000614").getApplication();
        BookingRemindTest.addReminder(app);
        // the reminders' tab of the ride history, and its row's "call a taxi" button
        MenuHistory history = PayScreens.start(MenuHistory.class, new Intent().putExtra("tabIndex", 2));
        MenuFragmentBookingRemindList reminders = BookingRemindTest.remindersTab(history);
        ((BookingRemindListAdapter.VH) reminders.clickableRecyclerView.findViewHolderForAdapterPosition(0)).btnCallCar.performClick();
        PayScreens.waitFor("the coupon's call page", () -> history.getSupportFragmentManager().findFragmentByTag("menuCouponCallCarFragment") != null);
        SelectConditionCallCarFragment choose = (SelectConditionCallCarFragment) history.getSupportFragmentManager().findFragmentByTag("menuCouponCallCarFragment");
        choose.btnCallTaxi.performClick();
        // the busy areas at the pickup are asked first; 臺北車站 has taxis near, so none is busy
        PayScreens.waitFor("the busy-time settings", () -> app.getBusyBusiness() != null);
        assertEquals(0, app.getBusyBusiness().size());
        CallCarActivity call = (CallCarActivity) StartApp.follow(history, null);
        assertEquals(25.047924, call.dispatchInfo.getOrigin().getLocation().latitude, 1e-6);
        assertEquals(25.033964, call.dispatchInfo.getDestination().getLocation().latitude, 1e-6);
    }

    @Test
    public void fixedFareConditionShowsItsQuoteAndTheCallCarriesIt() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000618");
        RentLaunchTest.tapRow(call.listCondition, 2, true);
        assertEquals("P", call.dispatchInfo.getSelectedCondition().getCode());
        // the quote arrives while frames wait for the clock, so the clock moves on too
        PayScreens.until("the call screen's quote", () -> call.dispatchInfo.getPreFare() != null);
        PreFare quote = call.dispatchInfo.getPreFare();
        assertTrue(quote.getUuid(), quote.getUuid().startsWith("F"));
        assertTrue(quote.getFare() > 85);
        // the selected row shows the quoted fare
        String shown = "$" + quote.getFare();
        // (a row being laid out anew has no holder until its layout is done)
        Supplier<ConditionAdapter.VH> row = () -> (ConditionAdapter.VH) call.listCondition.findViewHolderForAdapterPosition(2);
        PayScreens.until("quote in its row", () -> row.get() != null && shown.contentEquals(row.get().textEstimate.getText()));
        assertEquals(shown, row.get().textEstimate.getText().toString());
        Work work = CallTaxiTest.callTaxi(call);
        assertEquals(quote.getUuid(), work.getDispatchState().getPreFare().getUuid());
        assertEquals(quote.getFare(), work.getDispatchState().getPreFare().getFare());
    }

    /** Taps 叫車 on a fixed-fare condition whose quote is in; returns the added-fare notice once laid out. */
    static PreFareAddFareFragment addFareNotice(CallCarActivity call) {
        RentLaunchTest.tapRow(call.listCondition, 2, true);
        PayScreens.until("the call screen's quote", () -> call.dispatchInfo.getPreFare() != null);
        RentLaunchTest.tap(call.btnCallCar);
        PayScreens.until("the added-fare notice laid out", () -> call.getSupportFragmentManager().findFragmentByTag("preFareAddFareFragment") != null
                && ((PreFareAddFareFragment) call.getSupportFragmentManager().findFragmentByTag("preFareAddFareFragment")).btnComplete.getHeight() > 0);
        return (PreFareAddFareFragment) call.getSupportFragmentManager().findFragmentByTag("preFareAddFareFragment");
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void raisedQuoteAsksOnceBeforeTheCallOrSwitchesToTheMeter() throws Exception {
        // a pickup some 2 km from the nearest parked taxis (Taipei Main Station)
        Address pickup = new Address("臺北市中正區羅斯福路一段", new LatLng(25.030, 121.517), "", "100", "臺北市", "中正區");
        CallCarActivity call = CallTaxiTest.callScreen("0912000612", pickup);
        PreFareAddFareFragment notice = addFareNotice(call);
        PreFare quote = call.dispatchInfo.getPreFare();
        assertEquals(Math.round(quote.getRawFare() * 1.2), quote.getFare());
        String shown = StartApp.screenText(notice.getView());
        assertTrue(shown, shown.contains("x1.2") && shown.contains("改用跳表"));
        // going on: the terms come next (the notice is not asked again), then the call with the raised quote
        RentLaunchTest.tap(notice.btnComplete);
        PayScreens.until("the cancel terms laid out", () -> call.getSupportFragmentManager().findFragmentByTag("cancelTermFragment") != null
                && call.getSupportFragmentManager().findFragmentByTag("cancelTermFragment").getView().getHeight() > 0);
        assertNull(call.getSupportFragmentManager().findFragmentByTag("preFareAddFareFragment"));
        RentLaunchTest.tap(call.getSupportFragmentManager().findFragmentByTag("cancelTermFragment").getView().findViewById(R.id.btn_complete));
        TaxiApp app = (TaxiApp) call.getApplication();
        PayScreens.waitFor("the called work", () -> app.getFocusWork() != null && app.getWorkList().containsKey(app.getFocusWork().getWorkId()));
        Work work = app.getFocusWork();
        assertEquals(quote.getUuid() + " " + quote.getFare() + " 1.2", work.getDispatchState().getPreFare().getUuid() + " "
                + work.getDispatchState().getPreFare().getFare() + " " + work.getDispatchState().getPreFare().getFareMultiple());
        JSONObject stored = CallTaxiTest.dispatchedWork(work).getJSONObject("extra_json").getJSONObject("fixFare");
        assertEquals(quote.getUuid() + " " + quote.getFare(), stored.getString("uuid") + " " + stored.getLong("fare"));
        // a second call screen from there: the meter choice selects the meter condition and calls nothing
        CallCarActivity again = CallTaxiTest.callScreen("0912000612", pickup);
        RentLaunchTest.tap(addFareNotice(again).btnChangeMeter);
        PayScreens.until("the notice closed", () -> again.getSupportFragmentManager().findFragmentByTag("preFareAddFareFragment") == null);
        assertEquals("A", again.dispatchInfo.getSelectedCondition().getCode());
        assertNull(again.getSupportFragmentManager().findFragmentByTag("cancelTermFragment"));
        assertNull(again.dispatchDialog);
    }
}
