/*
 * The other kinds of booking on the booking page: an airport drop-off to the airport
 * picked among the setting's airports, a chartered tour picked from the tour tab and booked with
 * a car type, a delivery whose every stop names its receiver, and a partner's fixed route that
 * fills the general form's stops. A link to one tour opens it at once in its own group's tab.
 * A tour reserved without a pick-up place is stopped, and the route list of a member who is no
 * partner's staff closes with the server's word. A booking link with its stops opens the general
 * form on them, and one with only a destination keeps it the destination.
 */
package com.obtetec.gettaxi.booking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.adapter.BookingTouReserveInfoAdapter;
import com.obtetec.gettaxi.callcar.CallOptionsTest;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.BookingContent;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the booking screens under Robolectric, one kind of booking per test. Most tests start
 * through open(), which logs a member in, can add the settings' test card, and opens the booking
 * page with a pick-up, a destination unless the kind is an airport drop-off, and a time a day
 * ahead. Each test takes the form on the pager's current page through the pager adapter's
 * instantiateItem, acts on it with the tap helpers, and waits on a condition with
 * PayScreens.waitFor before it asserts. Screens started for a result are answered with
 * receiveResult or returnResult against the request intent peeked when they started.
 * openTourReserve takes both tour tests from the tour tab to a tour's reservation page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp") // a phone's screen: the home's tiles lie below it until the home scrolls
public class BookingKindsTest {

    @Test
    public void seeOffToChosenAirportIsPricedToIt() throws Exception {
        BookingMainActivity main = open("0900000001", "AirportSeeOff", true);
        // instantiateItem returns the fragment the adapter already holds for that position, so
        // this is the form on screen, not a new one.
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        assertEquals("AirportSeeOff", form.bookingType);
        // The airports are rows of the destination list; the third row must be bound before tapRow
        // can reach its view holder.
        PayScreens.waitFor("the airports' third row", () -> form.listDestination.findViewHolderForAdapterPosition(2) != null);
        RentLaunchTest.tapRow(form.listDestination, 2, true);
        // The wait ends once the last stop's longitude passes 121.5; the next line then pins it to
        // 121.5522 within 0.001, which rules out any other row's airport.
        PayScreens.waitFor("the chosen airport as the stop", () -> form.point.get(form.point.size() - 1).getLocation().longitude > 121.5);
        assertEquals(121.5522, form.point.get(form.point.size() - 1).getLocation().longitude, 0.001);

        RentLaunchTest.tap(form.btnComplete);
        // Pressing complete opens the estimate as a fragment tagged bookingEstimateFragment, so
        // the test waits for that tag rather than for a new activity.
        PayScreens.waitFor("the booking's estimate page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment") != null);
        BookingEstimateFragment estimate = (BookingEstimateFragment) main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment");
        String text = StartApp.screenText(estimate.getView());
        // 臺北車站 to 臺北松山機場, not to the first airport listed
        assertTrue(text, text.contains("4.2 公里") && text.contains("$191"));
    }

    @Test
    public void tourFromTourTabIsBookedWithCarType() throws Exception {
        BookingMainActivity main = open("0900000003", "TourList", true);
        // Index 4 is the tour tab in the booking pager, the same index the tour-link test reads
        // the tour groups from.
        assertEquals(4, main.viewPager.getCurrentItem());
        BookingTourReserve reserve = openTourReserve(main);
        // Tapping the origin title shows the list of pick-up rows, and the first row is taken as
        // the pick-up.
        RentLaunchTest.tap(reserve.editOriginTitle);
        PayScreens.waitFor("the chartered ride's pick-up rows", () -> reserve.recyclerOnAddress.getChildCount() > 0);
        RentLaunchTest.tapRow(reserve.recyclerOnAddress, 0, true);
        RentLaunchTest.tap(reserve.editOrigin);
        // The origin tap starts a picker for a result; its request intent is kept so the reply
        // below is matched to it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ArrayList<Address> place = new ArrayList<>();
        place.add(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
        // The picker's reply is faked with RESULT_OK and a one-place list under the extra "point",
        // as the form reads it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("point", place));
        PayScreens.waitFor("the chartered ride's details", () -> reserve.recyclerInfo.getChildCount() > 1);
        // Reserves on the second detail row; the amount checked later, 4500, is that row's.
        RentLaunchTest.tap(((BookingTouReserveInfoAdapter.VH) reserve.recyclerInfo.findViewHolderForAdapterPosition(1)).btnReserve);
        PayScreens.waitFor("包車預約成功", () -> PayScreens.dialogText().contains("包車預約成功"));
        PayScreens.clickDialogButton("查看預約");
        PayScreens.waitFor("the booking list", () -> main.getSupportFragmentManager().findFragmentByTag("bookingState") != null);
        BookingStateList list = (BookingStateList) main.getSupportFragmentManager().findFragmentByTag("bookingState");
        // The processing part of the list is filled after the list fragment appears, so the wait
        // checks both that it exists and that it has a booking.
        PayScreens.waitFor("the charter in the booking list", () -> list.bookingStateProcessing != null && list.bookingStateProcessing.bookingStates.size() > 0);
        // the van of that tour, from the pick-up place chosen
        assertEquals("4500", list.bookingStateProcessing.bookingStates.get(0).getAmt());
        assertEquals("臺北市中正區北平西路3號", list.bookingStateProcessing.bookingStates.get(0).getOrigin().getDisplay());
        // the list then asks for the new booking's detail and opens it: a reply left in flight would open it in the next test
        PayScreens.waitFor("the charter's detail page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingDetail") != null);
    }

    @Test
    public void deliveryNamesEachStopsReceiver() throws Exception {
        // No card is added: a delivery is priced here without one, unlike the airport and tour
        // tests.
        BookingMainActivity main = open("0900000002", "Delivery", false);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        assertEquals("Delivery", form.bookingType);
        // The origin's info button opens the receiver fields for the sender; the same fields are
        // reused for the destination below, so complete must be pressed between them.
        RentLaunchTest.tap(form.btnOriginAddInfo);
        form.editReceiverPhone.setText("0900000002");
        form.editReceiverName.setText("陳大文");
        RentLaunchTest.tap(form.btnReceiverComplete);
        RentLaunchTest.tap(form.btnDestAddInfo);
        form.editReceiverFloor.setText("35樓");
        form.editReceiverPhone.setText("0922333444");
        form.editReceiverName.setText("王小明");
        RentLaunchTest.tap(form.btnReceiverComplete);

        RentLaunchTest.tap(form.btnComplete);
        PayScreens.waitFor("the booking's estimate page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment") != null);
        BookingEstimateFragment estimate = (BookingEstimateFragment) main.getSupportFragmentManager().findFragmentByTag("bookingEstimateFragment");
        // If no estimate appears, the failure message shows the dialog text that stopped the
        // booking.
        assertNotNull(PayScreens.dialogText(), estimate);
        StringBuilder rows = new StringBuilder();
        // Each estimate row becomes "title content" plus a newline, so each assertion below
        // matches one whole row.
        for (BookingContent row : estimate.bookingEstimate.getBookingContentList()) {
            rows.append(row.getTitle()).append(' ').append(row.getContent()).append('\n');
        }
        assertTrue(rows.toString(), rows.toString().contains("寄件人 陳大文 0900000002 臺北市中正區北平西路3號\n"));
        // The floor typed for the destination ends up after the stop's address in the receiver
        // row.
        assertTrue(rows.toString(), rows.toString().contains("收件人 王小明 0922333444 臺北市信義區信義路五段7號35樓\n"));
    }

    @Test
    public void partnerRouteFillsGeneralFormsStops() throws Exception {
        // The General kind with this partner's staff member shows the driver-message button, which
        // here opens the partner's route list.
        BookingMainActivity main = open("0955000001", "General", false);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, form.btnDriverMsg.getVisibility());
        RentLaunchTest.tap(form.btnDriverMsg);
        // The request is peeked before the route screen is taken, so the chosen route can be
        // returned to the form that asked for it.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        BookingPartnerRouteActivity routes = PayScreens.next(BookingPartnerRouteActivity.class);
        PayScreens.waitFor("the routes listed", () -> routes.recyclerView.getChildCount() > 1);
        RentLaunchTest.tapRow(routes.recyclerView, 1, true);
        PayScreens.returnResult(routes, main, request);
        // The route's stop lies at latitude 24.8016, south of both Taipei stops near 25.03 to
        // 25.05, so a latitude under 25 shows the route's stop has replaced the link's
        // destination.
        PayScreens.waitFor("the route's stop in the form", () -> form.point.get(form.point.size() - 1).getLocation().latitude < 25);
        assertEquals("新竹車站", form.point.get(form.point.size() - 1).getDisplay());
        // with its stop in, the pick-up shown is the route's own, not the form's earlier one
        assertEquals("臺北車站", form.editOrigin.getText().toString());
        assertEquals(24.8016, form.point.get(form.point.size() - 1).getLocation().latitude, 0.001);
    }

    @Test
    public void tourLinkOpensItsTourInItsGroup() throws Exception {
        // The booking page is opened through changePage, as a link would be, with a pick-up and a
        // route but no time.
        BaseActivity home = MemberLogin.logIn("0900000006");
        ArrayList<Address> points = new ArrayList<>();
        points.add(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
        Bundle bundle = new Bundle();
        bundle.putString("type", "TourList");
        bundle.putString("route", "21"); // a tour of the second group
        bundle.putSerializable("point", points);
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        // StartApp.follow takes the activity the home started, here the booking page.
        BookingMainActivity main = (BookingMainActivity) StartApp.follow(home, null);
        PayScreens.waitFor("the tour's detail page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingTourDetailFragment") != null);
        BookingTourDetailFragment detail = (BookingTourDetailFragment) main.getSupportFragmentManager().findFragmentByTag("bookingTourDetailFragment");
        // The detail fragment is found by tag before its view is made, so textTitle and btnReserve
        // are read only once the view exists.
        PayScreens.waitFor("the tour detail's view", () -> detail.getView() != null);
        assertEquals("日月潭環湖一日遊", detail.textTitle.getText().toString());
        assertTrue(detail.btnReserve.isEnabled());
        BookingTourGroupFragment groups = (BookingTourGroupFragment) main.statePagerAdapter.instantiateItem(main.viewPager, 4);
        assertEquals(1, groups.viewPager.getCurrentItem());
    }

    @Test
    public void generalLinkWithStopsOpensTheFormOnThem() throws Exception {
        String origin = "{\"Address\":\"臺北市中正區北平西路3號\",\"Name\":\"臺北車站\",\"Location\":{\"Lat\":25.047924,\"Lng\":121.517081}}";
        String destination = "{\"Address\":\"臺北市信義區信義路五段7號\",\"Name\":\"台北101\",\"Location\":{\"Lat\":25.033964,\"Lng\":121.564468}}";
        // The stops go in the link as JSON objects, encoded with Uri.encode so their quotes and
        // braces survive the query string.
        BookingMainActivity main = (BookingMainActivity) CallOptionsTest.linkOfMember("0900000008",
                "page=bookinggeneral&origin_address=" + Uri.encode(origin) + "&destination_address=" + Uri.encode(destination));
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        // Stops from a link reach the form after it opens; the list may be null until then.
        PayScreens.waitFor("the link's stops in the form", () -> form.point != null && form.point.size() > 1);
        assertEquals(25.047924, form.point.get(0).getLocation().latitude, 1e-6);
        assertEquals(25.033964, form.point.get(form.point.size() - 1).getLocation().latitude, 1e-6);
    }

    @Test
    public void generalLinkWithOnlyItsDestinationKeepsItTheDestination() throws Exception {
        String destination = "{\"Address\":\"臺北市信義區信義路五段7號\",\"Name\":\"台北101\",\"Location\":{\"Lat\":25.033964,\"Lng\":121.564468}}";
        BookingMainActivity main = (BookingMainActivity) CallOptionsTest.linkOfMember("0900000010",
                "page=bookinggeneral&destination_address=" + Uri.encode(destination));
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        // Waiting for the destination field to be shown makes sure the link has been applied
        // before both fields are read.
        PayScreens.waitFor("the form shown", () -> form.editDestination.isShown());
        // the pick-up is left to the member; the link's place stays the destination
        assertEquals("", form.editOrigin.getText().toString());
        assertTrue(form.editDestination.getText().toString(), form.editDestination.getText().toString().contains("信義路五段7號"));
    }

    @Test
    public void tourReserveWithoutPickupPlaceIsStopped() throws Exception {
        BookingMainActivity main = open("0900000004", "TourList", true);
        BookingTourReserve reserve = openTourReserve(main);
        PayScreens.waitFor("the tour's details", () -> reserve.recyclerInfo.getChildCount() > 0);
        // Without a pick-up chosen, the first row's reserve button is pressed at once.
        RentLaunchTest.tap(((BookingTouReserveInfoAdapter.VH) reserve.recyclerInfo.findViewHolderForAdapterPosition(0)).btnReserve);
        // The reservation is held back by a dialog that carries the pick-up hint.
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(main.getString(R.string.booking_tour_reserve_origin_hint)));
    }

    @Test
    public void partnerRoutesRefusedToOthersCloseWithServersWord() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912000601");
        // The route screen is started directly, without the booking form, for a member who is not
        // a partner's staff.
        BookingPartnerRouteActivity routes = PayScreens.start(BookingPartnerRouteActivity.class, new Intent());
        PayScreens.waitFor("無固定路線", () -> PayScreens.dialogText().contains("無固定路線"));
        PayScreens.clickDialogButton(home.getString(R.string.ok));
        // Pressing OK on the server's message finishes the route screen.
        assertTrue(routes.isFinishing());
    }

    @Test
    public void homeTilesOpenTheirKindOfBooking() throws Exception {
        CallTaxiTest.atTaipei101();
        // The home is set to map mode before login builds it; commit writes the preference at
        // once, so the home reads the new mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit().putString("home_page_mode", "map").commit();
        GmapMainActivity home = (GmapMainActivity) StartApp.follow(MemberLogin.logIn("0900000007"), null);
        // The home needs a pick-up place and at least four tiles, since the fourth tile is the one
        // tapped below.
        PayScreens.waitFor("the home's pick-up and booking tiles", () -> home.dispatchInfo.getOrigin() != null && home.recyclerForm.getChildCount() > 3);
        View tile = home.recyclerForm.getChildAt(3);
        Rect onScreen = new Rect();
        // Up to ten swipes, until the fourth tile's whole height is on screen:
        // getGlobalVisibleRect must return true and the visible height must equal the tile's
        // height.
        for (int swipes = 0; swipes < 10 && !(tile.getGlobalVisibleRect(onScreen) && onScreen.height() == tile.getHeight()); swipes++) {
            // The swipe goes to the recycler's grandparent, the scrolling container that holds the
            // tiles.
            swipeUp((View) home.recyclerForm.getParent().getParent());
        }
        assertEquals(tile.getHeight(), onScreen.height());
        String tiles = StartApp.screenText(home.recyclerForm);
        assertTrue(tiles, home.recyclerForm.isShown() && tiles.contains(home.getString(R.string.map_main_form_booking_airport_pickup) + "\n"
                + home.getString(R.string.map_main_form_booking_airport_seeoff) + "\n" + home.getString(R.string.map_main_form_booking_general)));
        // The fourth tile, index 3, opens the General form, as the next assertion shows.
        RentLaunchTest.tapRow(home.recyclerForm, 3, true);
        BookingMainActivity main = (BookingMainActivity) StartApp.follow(home, null);
        BookingFragment form = (BookingFragment) main.statePagerAdapter.instantiateItem(main.viewPager, main.viewPager.getCurrentItem());
        assertEquals("General", form.bookingType);
        // the empty date row and destination show their hints, and the counts say what they count
        assertEquals("請選擇日期時間 請輸入目的地", form.textDate.getHint() + " " + form.editDestination.getHint());
        assertTrue(form.textDate.isShown() && form.textDate.length() == 0 && form.editDestination.isShown() && form.editDestination.length() == 0);
        // The screen text of the two counters gives each number and its label on separate lines:
        // one passenger and no baggage by default.
        assertEquals("1\n位乘客\n0\n件行李\n", StartApp.screenText(form.passengerLayout) + StartApp.screenText(form.layoutBaggage));
    }

    /** Drags a finger up across the middle of the view, slowly enough that it does not fling. */
    static void swipeUp(View view) {
        // For a view 640 pixels high the finger goes from y 480 to y 160 along the middle column.
        float x = view.getWidth() / 2f, from = view.getHeight() * 0.75f, to = view.getHeight() * 0.25f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves of 32 pixels each on that view, 100 ms apart, make the swipe slow.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        // The finger lifts at 1100 ms, 100 ms after the last move, at the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, to, 0));
        // Idling the main looper runs the scroll the touches caused before the caller measures the
        // tile again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the first tour of the tour tab's first group and its reservation form. */
    static BookingTourReserve openTourReserve(BookingMainActivity main) throws Exception {
        // The tour list of the first group is the fragment tagged f0; it is added after the tab
        // opens, hence the wait.
        PayScreens.waitFor("the tour list tab", () -> main.getSupportFragmentManager().findFragmentByTag("f0") != null);
        BookingTourListFragment tours = (BookingTourListFragment) main.getSupportFragmentManager().findFragmentByTag("f0");
        PayScreens.waitFor("the tours listed", () -> tours.recyclerViewTourList.getChildCount() > 0);
        RentLaunchTest.tapRow(tours.recyclerViewTourList, 0, true);
        PayScreens.waitFor("the tour's detail page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingTourDetailFragment") != null);
        BookingTourDetailFragment detail = (BookingTourDetailFragment) main.getSupportFragmentManager().findFragmentByTag("bookingTourDetailFragment");
        // The first tour of the first group is a fixed tour, so its title pins that the right tour
        // opened.
        assertEquals("九份金瓜石一日遊", detail.textTitle.getText().toString());
        RentLaunchTest.tap(detail.btnReserve);
        PayScreens.waitFor("the tour's reserve page", () -> main.getSupportFragmentManager().findFragmentByTag("bookingTourReserve") != null);
        BookingTourReserve reserve = (BookingTourReserve) main.getSupportFragmentManager().findFragmentByTag("bookingTourReserve");
        // The reservation fragment is found by tag before its view exists, so the wait keeps
        // callers from touching null views.
        PayScreens.waitFor("the reserve page's view", () -> reserve.getView() != null);
        return reserve;
    }

    /** A member (with the settings' test card when asked) opens the booking page of a kind from 臺北車站 (and to 台北101), a day ahead. */
    static BookingMainActivity open(String phone, String type, boolean card) throws Exception {
        BaseActivity home = MemberLogin.logIn(phone);
        if (card) {
            // The pay setting screen's test button adds the test card once its dialog is
            // confirmed; the screen is then finished so the home stays the activity that opens the
            // booking page.
            MenuPaySetting paySetting = PayScreens.start(MenuPaySetting.class, new Intent());
            paySetting.btnTest.performClick();
            PayScreens.clickDialogButton("新增可用的信用卡");
            paySetting.finish();
        }
        ArrayList<Address> points = new ArrayList<>();
        points.add(new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
        // An airport drop-off gets only the pick-up, since its destination is picked from the
        // form's list of airports.
        if (!type.equals("AirportSeeOff")) {
            points.add(new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468), "台北101", "110", "臺北市", "信義區"));
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putSerializable("point", points);
        // The booking time is 24 × 3,600,000 = 86,400,000 ms after now, a day ahead.
        bundle.putLong("time", System.currentTimeMillis() + 24 * 3600_000L);
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        // The booking page is the activity the home started through changePage.
        return (BookingMainActivity) StartApp.follow(home, null);
    }
}
