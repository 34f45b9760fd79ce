/*
 * A designated driver: from the home's "twdd" button with a pick-up and a destination set (a
 * destination not yet set is picked by the home, which opens the page again with it),
 * the designated-driver screen shows the fare the driver service estimates, and "call" places the
 * task, which becomes the app's focused designated-driver work, kept in the work table;
 * cancelling it while the driver is sought asks for a reason and ends it at the service;
 * the driving habits and a remark are picked on their screen, a coupon on its page.
 * Once a driver takes the task at the service, the polled task brings the car-coming screen,
 * and once the driving starts the ride screen shows the driver's task.
 */
package com.obtetec.gettaxi.twdd;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.DispatchActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.AutocompleteAddress;
import com.obtetec.gettaxi.callcar.CarComing;
import com.obtetec.gettaxi.callcar.CarComingTest;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w360dp-h640dp")
public class TwddDispatchTest {

    static Address address(String text, double lat, double lng) {
        Address address = new Address(text, new LatLng(lat, lng));
        address.setAddress(text);
        return address;
    }

    /** Logs a member in, sets the home's pick-up and destination and takes the "twdd" button. */
    static TWDDActivity open(String phone, Address destination) throws InterruptedException {
        return open(MemberLogin.logIn(phone), destination);
    }

    static TWDDActivity open(BaseActivity home, Address destination) throws InterruptedException {
        if (DispatchActivity.dispatchInfo == null) DispatchActivity.dispatchInfo = new DispatchInfo();
        DispatchActivity.dispatchInfo.setOrigin(address("臺北市中正區北平西路3號", 25.047924, 121.517081));
        DispatchActivity.dispatchInfo.setDestination(destination);
        ((MtaxiActivity) home).setPageIdAction(home, 2, "twdd", "");
        return (TWDDActivity) StartApp.follow(home, null);
    }

    /** Waits for the fare, takes "call" and returns the task the app then follows. */
    static Work call(TWDDActivity twdd) throws InterruptedException {
        TextView fare = twdd.findViewById(R.id.text_fare_estimate);
        PayScreens.waitFor("the fare estimate before calling", () -> fare.getText().toString().matches(".*\\d.*"));
        assertTrue(fare.getText().toString(), fare.getText().toString().matches("預估車資 \\d+ 元"));
        View dispatch = twdd.findViewById(R.id.btn_dispatch);
        Rect seen = new Rect();
        assertTrue("呼叫代駕 lies within the window", dispatch.getGlobalVisibleRect(seen) && seen.height() == dispatch.getHeight());
        assertTrue("the map has room", twdd.findViewById(R.id.map_relative_layout).getHeight() > 0);
        RentLaunchTest.tap(dispatch);
        TaxiApp app = (TaxiApp) twdd.getApplicationContext();
        PayScreens.waitFor("the called task", () -> app.getFocusWork() != null);
        return app.getFocusWork();
    }

    @Test
    public void callPlacesTaskWithEstimatedFare() throws Exception {
        TWDDActivity twdd = open("0912016001", address("臺北市信義區市府路1號", 25.0375, 121.5637));
        TaxiApp app = (TaxiApp) twdd.getApplicationContext();
        // The estimate's breakdown: the base fare and the surcharge that make up the total.
        TextView fare = twdd.findViewById(R.id.text_fare_estimate);
        PayScreens.waitFor("the fare estimate", () -> fare.getText().toString().matches(".*\\d.*"));
        int total = Integer.parseInt(fare.getText().toString().replaceAll("\\D", ""));
        RentLaunchTest.tap(twdd.findViewById(R.id.btn_fare_info));
        TWDDFareFragment breakdown = (TWDDFareFragment) twdd.getSupportFragmentManager().findFragmentByTag("twddFareFragment");
        assertEquals("$" + total, breakdown.textTotalFee.getText().toString());
        // 500 and 20 a kilometre of the 5 km from the station to Xinyi; the night surcharge, if any
        assertEquals("$600", breakdown.textStartFee.getText().toString());
        assertEquals("$" + (total - 600), breakdown.textExtraFee.getText().toString());
        assertTrue(breakdown.textExtraFee.isAttachedToWindow());
        RentLaunchTest.tap(breakdown.btnComplete);
        // The pick-up lies in the service area, where a tip may be offered.
        PayScreens.waitFor("the tip row", () -> twdd.findViewById(R.id.layout_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, twdd.findViewById(R.id.layout_tip).getVisibility());

        Work work = call(twdd);
        assertTrue(work.getWorkId(), work.getWorkId().startsWith("TW"));
        assertTrue(work.getDispatchState().isTwdd());
        WorkDb db = new WorkDb(app);
        db.open();
        try {
            assertEquals(work.getWorkId(), db.getWorkById(work.getWorkId()).getWorkId());
        } finally {
            db.close();
        }
    }

    /** A member's call is a real task: the dispatch the app sends (as the SDK logs it) is not marked as a test. */
    @Test
    public void callIsNotMarkedAsTest() throws Exception {
        call(open("0912016008", address("臺北市信義區市府路1號", 25.0375, 121.5637)));
        String sent = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpConnection")) if (item.msg.contains("mtaxi/v1/dispatch")) sent = item.msg;
        assertTrue(sent, sent.contains("\"is_test\":0"));
    }

    /** With no destination yet, the page's "enter the destination" has the home pick it, and the page opens again with it. */
    @Test
    public void destinationIsPickedAndThePageOpensAgain() throws Exception {
        BaseActivity home = MemberLogin.logIn("0912016007");
        TWDDActivity first = open(home, null);
        // backing out of the search leaves the stops as they were: the page, opened again, asks for the destination
        RentLaunchTest.tap(first.findViewById(R.id.btn_dest_hint));
        PayScreens.returnResult(first, home, first.getIntent());
        AutocompleteAddress none = (AutocompleteAddress) StartApp.follow(home, null);
        RentLaunchTest.tap(none.btnClose);
        PayScreens.returnResult(none, home, none.getIntent());
        StartApp.follow(home, null);
        ((MtaxiActivity) home).setPageIdAction(home, 2, "twdd", "");
        TWDDActivity twdd = (TWDDActivity) StartApp.follow(home, null);
        assertTrue(twdd.findViewById(R.id.btn_dest_hint).isShown());
        RentLaunchTest.tap(twdd.findViewById(R.id.btn_dest_hint));
        assertTrue(twdd.isFinishing());
        PayScreens.returnResult(twdd, home, twdd.getIntent());
        AutocompleteAddress pick = (AutocompleteAddress) StartApp.follow(home, null);
        pick.textAddress.setText("台北101");
        RentLaunchTest.tapRow(pick.listAutocomplete, 0, true);
        PayScreens.waitFor("the address picker to close", pick::isFinishing);
        PayScreens.returnResult(pick, home, pick.getIntent());
        TWDDActivity again = (TWDDActivity) StartApp.follow(home, null);
        assertEquals("臺北市信義區信義路五段7號", ((TextView) again.findViewById(R.id.text_dest_address)).getText().toString());
        TextView fare = again.findViewById(R.id.text_fare_estimate);
        PayScreens.waitFor("the fare estimate to the new destination", () -> fare.getText().toString().matches(".*\\d.*"));
        assertTrue(fare.getText().toString(), fare.getText().toString().matches("預估車資 \\d+ 元"));
    }

    /** While the driver is sought, "cancel" offers the service's reasons; the one picked cancels the task. */
    @Test
    public void cancelWithReasonEndsTask() throws Exception {
        TWDDActivity twdd = open("0912016002", address("臺北市信義區市府路1號", 25.0375, 121.5637));
        String wid = call(twdd).getWorkId();
        TWDDDispatchDialog waiting = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof TWDDDispatchDialog) waiting = (TWDDDispatchDialog) d;
        RentLaunchTest.tap(waiting.findViewById(R.id.btn_twdd_dispatch_cancel));
        PayScreens.waitFor("the cancel reasons page", () -> twdd.getSupportFragmentManager().findFragmentByTag("TWDDCancelReasonFragment") != null);
        TWDDCancelReasonFragment reasons = (TWDDCancelReasonFragment) twdd.getSupportFragmentManager().findFragmentByTag("TWDDCancelReasonFragment");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("司機太遠", reasons.reasons.get(0).getContent());

        RentLaunchTest.tapRow(reasons.recyclerReasons, 1);
        RentLaunchTest.tap(reasons.btnConfirm);
        PayScreens.waitFor("the cancelled-task notice", () -> PayScreens.dialogText().contains(twdd.getString(R.string.twdd_cancel_match_success)));

        TaxiApp app = (TaxiApp) twdd.getApplicationContext();
        assertFalse(app.getWorkList().containsKey(wid));
        HttpConnection service = new HttpConnection();
        service.setUrl("https://twdd-api.example/mtaxi/v1/work/state");
        service.post(new JSONObject().put("wid", wid).toString(), HttpConnection.MEDIA_TYPE_JSON);
        assertEquals(7, new JSONObject(service.getResponseData()).getJSONObject("dispatch_state").getInt("state"));
    }

    /** The driver's app moves the task on at the designated-driver service. */
    static void driver(String wid, int state) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://twdd-api.example/driver/v1/task/state?wid=" + wid + "&state=" + state + "&name=" + java.net.URLEncoder.encode("李大同", "UTF-8"));
        http.send();
        assertTrue(http.getResponseData(), http.getResponseData().contains("\"OK\""));
    }

    /** A driver taking the task brings the car-coming screen; driving brings the ride screen with the task. */
    @Test
    public void takenTaskIsTrackedToTheRide() throws Exception {
        TWDDActivity twdd = open("0912016006", address("臺北市信義區市府路1號", 25.0375, 121.5637));
        String wid = call(twdd).getWorkId();
        driver(wid, 2);
        CarComing coming = (CarComing) CarComingTest.pollUntil(twdd, CarComing.class);
        PayScreens.waitFor("the driver's rating 4.9", () -> "4.9".contentEquals(coming.textRating.getText()));
        assertEquals("4.9", coming.textRating.getText().toString());
        assertEquals(wid, coming.textWid.getText().toString());
        // the driver comes without a taxi, so there is no lamp colour to look for
        assertFalse(coming.btnLampColor.isShown());
        assertEquals(25.047924 + 0.0027, coming.carInfo.getLocation().latitude, 1e-6);

        driver(wid, 5);
        OnCar ride = (OnCar) CarComingTest.pollUntil(coming, OnCar.class);
        PayScreens.waitFor("the ride's task number", () -> ride.textTaskId.getText().length() > 0);
        assertEquals("T" + wid.substring(2), ride.textTaskId.getText().toString());
        assertEquals(twdd.getString(R.string.twdd_driver), ride.textDriver.getText().toString());
        assertEquals(5, ((TaxiApp) twdd.getApplicationContext()).getFocusWork().getState());
    }

    /** The habits the service offers are picked with a remark, and the screen shows them. */
    @Test
    public void habitsAndRemarkArePicked() throws Exception {
        TWDDActivity twdd = open("0912016003", address("臺北市信義區市府路1號", 25.0375, 121.5637));
        RentLaunchTest.tap(twdd.findViewById(R.id.btn_remark));
        HabitsActivity habits = (HabitsActivity) StartApp.follow(twdd, null);
        ViewGroup boxes = (ViewGroup) ((ViewGroup) habits.findViewById(R.id.disp_habits_layout)).getChildAt(0);
        assertEquals(3, boxes.getChildCount());
        ((CheckBox) boxes.getChildAt(1)).setChecked(true);
        ((EditText) habits.findViewById(R.id.edit_msg)).setText("請準時");
        RentLaunchTest.tap(habits.findViewById(R.id.layoutOK));
        shadowOf(twdd).receiveResult(habits.getIntent(), shadowOf(habits).getResultCode(), shadowOf(habits).getResultIntent());
        assertEquals("不要聊天 請準時", ((TextView) twdd.findViewById(R.id.btn_remark)).getText().toString());
    }

    /** A trip the service will not price keeps its message, and "call" shows it instead of calling. */
    @Test
    public void refusedEstimateBlocksCall() throws Exception {
        TWDDActivity twdd = open("0912016004", address("臺北市中正區北平西路3號", 25.047924, 121.517081));
        TextView fare = twdd.findViewById(R.id.text_fare_estimate);
        PayScreens.waitFor("上下車地點相同 instead of a fare", () -> fare.getText().toString().equals("上下車地點相同"));
        assertEquals("上下車地點相同", fare.getText().toString());
        RentLaunchTest.tap(twdd.findViewById(R.id.btn_dispatch));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("上下車地點相同"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ((TaxiApp) twdd.getApplicationContext()).getFocusWork());
    }

    /** A coupon picked on the coupon page is the one the designated-driver screen shows. */
    @Test
    public void pickedCouponIsShown() throws Exception {
        TWDDActivity twdd = open("0912016005", address("臺北市信義區市府路1號", 25.0375, 121.5637));
        RentLaunchTest.tap(twdd.findViewById(R.id.btn_coupon));
        TwddCouponActivity coupons = (TwddCouponActivity) StartApp.follow(twdd, null);
        RecyclerView list = coupons.findViewById(R.id.recycler_coupon);
        String name = ((TextView) list.getChildAt(1).findViewById(R.id.text_coupon_name)).getText().toString();
        RentLaunchTest.tapRow(list, 1);
        assertTrue(coupons.isFinishing());
        shadowOf(twdd).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals(name, ((TextView) twdd.findViewById(R.id.btn_coupon)).getText().toString());
    }
}
