/*
 * An airport pick-up booking: on the pick-up tab the member picks tomorrow's flight from the
 * flight list, which sets the pick-up at its arrival airport, and gets the estimate for that
 * flight. The pick-up field opens a map of the nearest airport, whose pick-up is where the member
 * drags the map, also at an airport with no pick-up points to offer. On a phone set to English
 * the map names its airports in English.
 */
package com.obtetec.gettaxi.booking;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.util.LocationUtil;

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

        chooseFlight(main, form, "CI101");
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

    @Test
    public void pickUpMapShowsItsPinAndControlsAndADragMovesThePickUp() throws Exception {
        BookingMainActivity main = BookingKindsTest.open("0900000009", "AirportPickUp", false);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        // the form fetches the airports as it opens; the member taps its pick-up once they are in
        // (a tap before they come opens the map at no airport)
        PayScreens.waitFor("the form's airports", () -> ((TaxiApp) main.getApplication()).getAirportPickupList() != null);
        String before = form.editOrigin.getText().toString();
        RentLaunchTest.tap(form.editOrigin);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        BookingAirportMapEditActivity edit = PayScreens.next(BookingAirportMapEditActivity.class);
        GoogleMap map = mapOf(edit);
        // the screen goes to the nearest airport, 臺北松山機場, and offers its pick-up points in the picker under the map
        ArrayList<Address> picked = (ArrayList<Address>) edit.getIntent().getSerializableExtra("point");
        PayScreens.waitFor("the airport's pick-up", () -> edit.findViewById(R.id.layout_picker).isShown()
                && LocationUtil.getDistance(picked.get(0).getLocation(), new LatLng(25.069, 121.5522)) < 50);
        // the map, its centre pin and the screen's controls lie whole within the window, the pin's foot on the map's centre
        Rect mapShown = new Rect(), pin = new Rect();
        assertTrue("map_container", wholeOnScreen(edit.findViewById(R.id.map_container), mapShown));
        for (int id : new int[]{R.id.btn_close, R.id.btn_complete, R.id.btn_retarget, R.id.recycler_airport, R.id.tabLayout, R.id.wheel_layout}) {
            assertTrue(edit.getResources().getResourceEntryName(id), wholeOnScreen(edit.findViewById(id), new Rect()));
        }
        assertTrue("img_center", wholeOnScreen(edit.findViewById(R.id.img_center), pin));
        assertTrue(pin + " over " + mapShown, mapShown.contains(pin) && pin.contains(mapShown.centerX(), mapShown.centerY() - 1));

        LatLng airport = map.getCameraPosition().target;
        BookingKindsTest.swipeUp(edit.findViewById(R.id.map_container));
        LatLng dragged = map.getCameraPosition().target;
        assertTrue(LocationUtil.getDistance(airport, dragged) > 50);
        PayScreens.waitFor("the dragged-to place as the pick-up", () -> LocationUtil.getDistance(picked.get(0).getLocation(), dragged) < 1);
        RentLaunchTest.tap(edit.findViewById(R.id.btn_complete));
        PayScreens.returnResult(edit, main, request);
        assertTrue(form.editOrigin.getText().toString(), !before.equals(form.editOrigin.getText().toString()));
        assertTrue(LocationUtil.getDistance(form.point.get(0).getLocation(), dragged) < 1);

        // a flight into 桃園 T2, where the stand-in has no pick-up points: that map offers no picker,
        // and its first drag moves the pick-up all the same
        chooseFlight(main, form, "BR198");
        PayScreens.waitFor("T2 as the pick-up", () -> form.point.get(0).getLocation().longitude < 121.3);
        RentLaunchTest.tap(form.editOrigin);
        BookingAirportMapEditActivity atT2 = PayScreens.next(BookingAirportMapEditActivity.class);
        GoogleMap mapAtT2 = mapOf(atT2);
        BookingKindsTest.swipeUp(atT2.findViewById(R.id.map_container));
        LatLng draggedAtT2 = mapAtT2.getCameraPosition().target;
        ArrayList<Address> pickedAtT2 = (ArrayList<Address>) atT2.getIntent().getSerializableExtra("point");
        PayScreens.waitFor("the dragged-to place at T2 as the pick-up", () -> LocationUtil.getDistance(pickedAtT2.get(0).getLocation(), draggedAtT2) < 1);
        assertTrue(!atT2.findViewById(R.id.layout_picker).isShown());
    }

    @Test
    @Config(qualifiers = "en-rUS-w360dp-h640dp") // a phone set to English
    public void pickUpMapNamesTheAirportsInThePhonesLanguage() throws Exception {
        BookingMainActivity main = BookingKindsTest.open("0900000007", "AirportPickUp", false);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        PayScreens.waitFor("the form's airports", () -> ((TaxiApp) main.getApplication()).getAirportPickupList() != null);
        RentLaunchTest.tap(form.editOrigin);
        BookingAirportMapEditActivity edit = PayScreens.next(BookingAirportMapEditActivity.class);
        String airports = StartApp.screenText(edit.findViewById(R.id.recycler_airport));
        assertTrue(airports, airports.contains("TSA") && !airports.contains("機場"));
    }

    /** The map screen's map, once its fragment hands it over. */
    private static GoogleMap mapOf(BookingAirportMapEditActivity edit) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) edit.getSupportFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(ready -> map[0] = ready);
        PayScreens.waitFor("the map", () -> map[0] != null);
        return map[0];
    }

    /** Picks a flight from the form's flight list, its number typed into the list's search box. */
    private static void chooseFlight(BookingMainActivity main, BookingFragment form, String number) {
        RentLaunchTest.tap(form.editFlight);
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        SelectFlightNumber flights = PayScreens.next(SelectFlightNumber.class);
        PayScreens.waitFor("the flights listed", () -> flights.recyclerFlightNumber.getChildCount() > 0);
        flights.editText.setText(number);
        RentLaunchTest.tapRow(flights.recyclerFlightNumber, 0, true);
        PayScreens.returnResult(flights, main, request);
    }

    /** Whether the view is shown with a size, all of it within the window. */
    public static boolean wholeOnScreen(View view, Rect shown) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }
}
