/*
 * Options of a taxi call: a link of the app's web host with is_gps_direction opens the map home
 * in GPS direction mode, where the pickup the rider drags the pin to gets a walking route
 * from the device's position and the check button hands it back as a checked pickup; the call
 * screen's call-car-agent switch marks the order as called for someone else, which the
 * dispatch server keeps with the work and tells in its detail; only conditions that allow it
 * offer that switch. A partner's call link, opened at the map home, hands its stops to the
 * web-call screen, whose call-now button calls from the link's pickup, not the home's, and whose
 * prepaid button calls the fixed-fare condition that the member's pay switch names; its address
 * fields open the address picker at the first tap. A link that calls at once (auto_next) has the
 * map home open the call screen from the link's pickup; back from it, the home moves its map there
 * and confirms that pickup, with 叫車 shown. A ride reminder's call page calls a meter taxi with
 * no pay named, also after its prepaid button's call.
 */
package com.obtetec.gettaxi.callcar;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.BookingRemindListAdapter;
import com.obtetec.gettaxi.booking.BookingRemindTest;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.login.PickTeam;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuFragmentBookingRemindList;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.menu.MenuMainPage;
import com.obtetec.gettaxi.menu.SelectConditionCallCarFragment;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.util.LocationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallOptionsTest {

    /** A link's stops, in the geocoder's address form. */
    static final String ORIGIN = "{\"Address\":\"臺北市中正區北平西路3號\",\"Name\":\"臺北車站\",\"Location\":{\"Lat\":25.047924,\"Lng\":121.517081}}";
    static final String DESTINATION = "{\"Address\":\"臺北市信義區信義路五段7號\",\"Name\":\"台北101\",\"Location\":{\"Lat\":25.033964,\"Lng\":121.564468}}";

    @Before
    public void startAfresh() {
        new BeforeCallTest().startAfresh();
    }

    /** Drags the map by dy pixels as a finger does. */
    static void drag(View map, float dy) {
        float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A member who logged in before opens the link: the launcher logs in and opens what it names. */
    public static Activity linkOfMember(String phone, String query) throws InterruptedException {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PickTeam", 0).edit().putString("phone", phone).putString("password", "pw" + phone).commit();
        Activity shown = StartApp.openLink(null, query);
        for (long until = System.currentTimeMillis() + 10000; (!app.isLoginSuccess() || shown instanceof PickTeam || shown instanceof Controller)
                && System.currentTimeMillis() < until; ) {
            shown = StartApp.follow(shown, null);
        }
        return shown;
    }

    @Test
    public void gpsDirectionLinkReturnsTheDraggedPickupAsChecked() throws Exception {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        // the device stands at Taipei 101
        CallTaxiTest.atTaipei101();
        app.getSharedPreferences("PickTeam", 0).edit().putString("home_page_mode", "map").commit();
        Activity home = linkOfMember("0912000691", "is_gps_direction=1");
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity);
        GmapMainActivity map = (GmapMainActivity) home;
        assertTrue(map.isGpsDirection);
        assertEquals(View.VISIBLE, map.layoutGpsDirection.getVisibility());
        PayScreens.waitFor("the phone's address on the map", () -> map.gpsAddress != null);
        assertEquals("臺北市信義區信義路五段7號", map.gpsAddress.getAddress());

        // at the device's own spot the line is drawn straight; the rider drags the pin some 300 m
        // away, and the walking route from the routing service is drawn in its place
        Object straight = map.animatedPolyline;
        assertNotNull(straight);
        drag(map.mapFragment.getView(), -300);
        PayScreens.waitFor("the dragged pick-up and its new route", () -> map.gpsAddress.getLocation().latitude < 25.032 && map.animatedPolyline != straight);
        double metres = LocationUtil.getDistance(map.gpsAddress.getLocation(), map.mLoc);
        assertTrue("pickup " + metres + " m away", metres > 200);
        assertTrue(map.animatedPolyline != straight);

        map.btnGpsDirectionCheck.performClick();
        MainActivity main = BeforeCallTest.latest(MainActivity.class);
        PayScreens.returnResult(map, main, map.getIntent());
        assertTrue(main.dispatchInfo.isCheckOrigin());
        assertEquals(map.gpsAddress.getLocation(), main.dispatchInfo.getOrigin().getLocation());
        // the stops are set next, from the checked pickup
        StartApp.follow(main, null);
        assertEquals(map.gpsAddress.getLocation(), BeforeCallTest.latest(PlaceActivity.class).point.get(0).getLocation());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void webCallLinkCallsATaxiFromItsPickup() throws Exception {
        // the member is at the map home, whose stops start at the device's place (Taipei 101)
        GmapMainActivity home = CallTaxiTest.mapHome("0912000694");
        // a partner's page links to a call with its stops in the geocoder's address form
        WebCallCarActivity web = (WebCallCarActivity) StartApp.openLink(home,
                "page=webcallcar&origin_address=" + Uri.encode(ORIGIN) + "&destination_address=" + Uri.encode(DESTINATION));
        assertEquals("臺北市中正區北平西路3號", web.editOrigin.getText().toString());
        assertEquals("臺北市信義區信義路五段7號", web.editDestination.getText().toString());
        assertEquals("請輸入上車地點 請輸入目的地", web.editOrigin.getHint() + " " + web.editDestination.getHint());
        TaxiApp app = (TaxiApp) web.getApplication();
        PayScreens.waitFor("the web call's settings", () -> app.getWebCallCarConfigList() != null);
        // the prepaid button says so; an address field's first tap opens the address picker
        assertTrue(StartApp.screenText(web.btnCallPrePayTaxi), StartApp.screenText(web.btnCallPrePayTaxi).contains("預付固定車資"));
        // each of the four actions is drawn as a control, a solid ground its dark word reads on
        for (ViewGroup action : new ViewGroup[]{web.btnCallTaxi, web.btnCallPrePayTaxi, web.btnBookingWithin30, web.btnBookingAfter30}) {
            int ground = ((GradientDrawable) action.getBackground().getCurrent()).getColor().getDefaultColor();
            assertTrue(ColorUtils.calculateContrast(((TextView) action.getChildAt(0)).getCurrentTextColor(), ground) >= 4.5);
        }
        RentLaunchTest.tap(web.editDestination);
        AutocompleteAddress pick = (AutocompleteAddress) StartApp.follow(web, null);
        RentLaunchTest.tap(pick.btnClose);
        PayScreens.returnResult(pick, web, pick.getIntent());
        // the call-now button opens the call screen at the link's pickup, on a meter condition
        RentLaunchTest.tap(web.btnCallTaxi);
        CallCarActivity meter = (CallCarActivity) StartApp.follow(web, null);
        assertEquals(25.047924, meter.dispatchInfo.getOrigin().getLocation().latitude, 1e-6);
        assertFalse(meter.dispatchInfo.getSelectedCondition().isPreFare());
        RentLaunchTest.tap(meter.btnBack);
        StartApp.follow(meter, null);
        // the prepaid button's call is the fixed-fare condition's, with its quote, as the call screen's own choice of it
        RentLaunchTest.tap(web.btnCallPrePayTaxi);
        CallCarActivity call = (CallCarActivity) StartApp.follow(web, null);
        assertEquals("1 P", call.dispatchInfo.getSelectedBusiness().getBfleetId() + " " + call.dispatchInfo.getSelectedCondition().getCode());
        ShadowChoreographer.setPaused(true);
        PayScreens.until("the call screen's quote", () -> call.dispatchInfo.getPreFare() != null);
        Work work = CallTaxiTest.callTaxi(call);
        assertEquals(call.dispatchInfo.getPreFare().getUuid(), work.getDispatchState().getPreFare().getUuid());
        // the dispatch server's work is called to the link's pickup
        assertEquals(25.047924, CallTaxiTest.dispatchedWork(work).getJSONArray("points").getJSONObject(0).getDouble("gpsy"), 1e-6);
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void webCallLinkWithOnlyADestinationAsksForThePickup() throws Exception {
        GmapMainActivity home = CallTaxiTest.mapHome("0912000882");
        // a partner's link may give the destination alone: the page opens with it, and the pickup is the rider's to give
        WebCallCarActivity web = (WebCallCarActivity) StartApp.openLink(home, "page=webcallcar&destination_address=" + Uri.encode(DESTINATION));
        assertEquals("", web.editOrigin.getText().toString());
        assertEquals("臺北市信義區信義路五段7號", web.editDestination.getText().toString());
        RentLaunchTest.tap(web.btnCallTaxi);
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(web.getString(R.string.booking_note_error_address)));
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void callLinkLeftAtTheCallScreenLeavesTheMapHomeAtItsPickupWithCall() throws Exception {
        CallTaxiTest.atTaipei101();
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit().putString("home_page_mode", "map").commit();
        // a link to call at once from its pickup: the map home takes the stops and opens the call screen
        CallCarActivity call = (CallCarActivity) linkOfMember("0912000695", "auto_next=1&origin_address=" + Uri.encode(ORIGIN) + "&destination_address=" + Uri.encode(DESTINATION));
        GmapMainActivity home = BeforeCallTest.latest(GmapMainActivity.class);
        // the rider goes back; the home moves its map to the pickup and confirms it there
        RentLaunchTest.tap(call.btnBack);
        PayScreens.returnResult(call, home, call.getIntent());
        StartApp.follow(call, null);
        PayScreens.waitFor("叫車 at the link's pickup", () -> home.btnCallCar.isShown());
        assertEquals("臺北市中正區北平西路3號", home.textAddress.getText().toString());
        assertTrue(StartApp.screenText(home.btnCallCar).contains("叫車"));
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void reminderMeterCallAfterItsPrepaidCallSendsNoPay() throws Exception {
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn("0912000696");
        BookingRemindTest.addReminder((TaxiApp) home.getApplication());
        RentLaunchTest.tap(home.btnPersonal);
        MenuMainPage menu = (MenuMainPage) StartApp.follow(home, null);
        RentLaunchTest.tap(menu.btnHistory);
        MenuHistory history = (MenuHistory) StartApp.follow(menu, null);
        RentLaunchTest.tap(history.tablayout.getTabAt(2).view);
        MenuFragmentBookingRemindList reminders = BookingRemindTest.remindersTab(history);
        RentLaunchTest.tap(((BookingRemindListAdapter.VH) reminders.clickableRecyclerView.findViewHolderForAdapterPosition(0)).btnCallCar);
        SelectConditionCallCarFragment choose = (SelectConditionCallCarFragment) history.getSupportFragmentManager().findFragmentByTag("menuCouponCallCarFragment");
        // 預付叫車 calls with pay 1; the rider comes back from the call screen
        RentLaunchTest.tap(choose.btnCallPrePayTaxi);
        PayScreens.waitFor("the prepaid call screen", () -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(history).peekNextStartedActivity().getIntExtra("pay", -1));
        CallCarActivity prepaid = (CallCarActivity) StartApp.follow(history, null);
        RentLaunchTest.tap(prepaid.btnBack);
        StartApp.follow(prepaid, null);
        // then 立即叫車: a meter call, with no pay named (0)
        RentLaunchTest.tap(choose.btnCallTaxi);
        PayScreens.waitFor("the meter call screen", () -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(0, shadowOf(history).peekNextStartedActivity().getIntExtra("pay", -1));
    }

    @Test
    public void callCarAgentSwitchMarksTheCalledWorkAsAgents() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000692");
        assertEquals(View.VISIBLE, call.btnCallCarAgent.getVisibility());
        assertEquals(call.getString(R.string.call_car_agent_off), call.btnCallCarAgent.getText().toString());
        call.btnCallCarAgent.performClick();
        ActivityCallCarAgent agent = (ActivityCallCarAgent) StartApp.follow(call, null);
        agent.btnCallCarAgentEnable.performClick();
        assertTrue(agent.isFinishing());
        // back on the call screen, as the host resumes it
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(call);
        assertEquals(call.getString(R.string.call_car_agent_on), call.btnCallCarAgent.getText().toString());
        Work work = CallTaxiTest.callTaxi(call);
        // once a driver takes the work, its detail from the dispatch server says an agent called it
        CarComingTest.driver(work, 2);
        CarComing coming = (CarComing) CarComingTest.pollUntil(call, CarComing.class);
        PayScreens.waitFor("the work called as an agent's", () -> coming.work.getDispatchState().isAgent());
        assertTrue(coming.work.getDispatchState().isAgent());
    }

    @Test
    public void onlyConditionsThatAllowItOfferTheAgentSwitch() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000693");
        RentLaunchTest.tapRow(call.listCondition, 2, true);
        assertEquals("P", call.dispatchInfo.getSelectedCondition().getCode());
        assertEquals(View.GONE, call.btnCallCarAgent.getVisibility());
    }
}
