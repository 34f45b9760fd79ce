/*
 * Calling a taxi now: the map home takes the device's position and reverse-geocodes
 * it into the pickup address, which its 叫車 button hands on to the call; the call screen sends the order and the app's work list then holds
 * the new work; cancelling the search tells the dispatch server and drops the work.
 */
package com.obtetec.gettaxi.callcar;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallTaxiTest {

    /** The app may read the device's position, which is Taipei 101. */
    public static void atTaipei101() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.033964);
        here.setLongitude(121.564468);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /** The device stands at Taipei 101; the member logs in and lands on the map home. */
    static GmapMainActivity mapHome(String phone) throws InterruptedException {
        atTaipei101();
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit().putString("home_page_mode", "map").commit();
        Activity home = MemberLogin.logIn(phone);
        home = StartApp.follow(home, null);
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity);
        GmapMainActivity map = (GmapMainActivity) home;
        PayScreens.waitFor("the map's pick-up", () -> map.dispatchInfo.getOrigin() != null);
        return map;
    }

    /** The call screen as MainActivity.toCallCar opens it: the stops in dispatchInfo; the conditions once fetched. */
    public static CallCarActivity callScreen(String phone) throws InterruptedException {
        return callScreen(phone, new Address("臺北市中正區北平西路3號", new LatLng(25.047924, 121.517081), "臺北車站", "100", "臺北市", "中正區"));
    }

    /** The call screen, from the pickup to Taipei 101. */
    public static CallCarActivity callScreen(String phone, Address pickup) throws InterruptedException {
        // each test is a new start of the app, where no fetch of the works is running yet
        MtaxiActivity.isWidListGetRunnung = false;
        MemberLogin.logIn(phone);
        // from here frames wait for the clock, so the endless waiting animation of the call
        // does not keep the looper busy
        ShadowChoreographer.setPaused(true);
        DispatchInfo info = new DispatchInfo();
        ArrayList<Address> points = new ArrayList<>();
        points.add(pickup);
        points.add(new Address("臺北市信義區信義路五段7號", new LatLng(25.033964, 121.564468), "台北101", "110", "臺北市", "信義區"));
        info.setPoint(points);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallCarActivity.class).putExtra("dispatchInfo", info);
        CallCarActivity call = (CallCarActivity) StartApp.follow(null, intent);
        PayScreens.waitFor("the call screen's conditions", () -> call.dispatchInfo.getLastGetConditionTime("1") > 0);
        // the user calls once the screen's fetch of the member's works is in, as on a device: a
        // late reply would take the new work to the Controller, which the host leaves unstarted
        PayScreens.until("the works fetch to end", () -> !MtaxiActivity.isWidListGetRunnung);
        return call;
    }

    /** Calls with the selected condition (confirming its terms when shown) and waits for the work. */
    public static Work callTaxi(CallCarActivity call) throws InterruptedException {
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        call.btnCallCar.performClick();
        call.getSupportFragmentManager().executePendingTransactions();
        PayScreens.waitFor("the cancel terms or the work", () -> app.getWorkList().size() > 0 || call.getSupportFragmentManager().findFragmentByTag("cancelTermFragment") != null);
        Fragment terms = call.getSupportFragmentManager().findFragmentByTag("cancelTermFragment");
        if (terms != null) {
            terms.getView().findViewById(R.id.btn_complete).performClick();
        }
        PayScreens.waitFor("the called work in the works", () -> app.getFocusWork() != null && app.getWorkList().containsKey(app.getFocusWork().getWorkId()));
        shadowOf(Looper.getMainLooper()).idle();
        return app.getFocusWork();
    }

    /** The dispatch server's record of the work (widDetailGet): its points, pay and so on. */
    public static JSONObject dispatchedWork(Work work) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widDetailGet?work_id=" + work.getWorkId());
        http.send();
        return new JSONObject(http.getResponseData());
    }

    @Test
    public void callingTaxiAddsTheNewWorkToTheWorkList() throws Exception {
        CallCarActivity call = callScreen("0912000602");
        assertEquals("A", call.dispatchInfo.getSelectedCondition().getCode());
        Work work = callTaxi(call);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        assertTrue(app.getWorkList().containsKey(work.getWorkId()));
        assertEquals(0, work.getState());
        assertTrue(call.dispatchDialog != null && call.dispatchDialog.isShowing());
    }

    @Test
    public void cancellingTheSearchDropsTheWork() throws Exception {
        CallCarActivity call = callScreen("0912000603");
        Work work = callTaxi(call);
        call.dispatchDialog.btnCancel.performClick();
        PayScreens.clickDialogButton(RuntimeEnvironment.getApplication().getString(R.string.call_car_cancel));
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.waitFor("the cancelled work gone from the works", () -> !app.getWorkList().containsKey(work.getWorkId()));
        assertFalse(app.getWorkList().containsKey(work.getWorkId()));
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void mapHomeTakesPickupFromReverseGeocoding() throws Exception {
        GmapMainActivity map = mapHome("0912000601");
        assertEquals("臺北市信義區信義路五段7號", map.dispatchInfo.getOrigin().getAddress());
        // the home's call button shows its word and hands the pickup on to the call
        PayScreens.until("the home's call button laid out", () -> map.btnCallCar.isShown() && !map.btnCallCar.isLayoutRequested());
        assertTrue(StartApp.screenText(map.btnCallCar).contains("叫車"));
        RentLaunchTest.tap(map.btnCallCar);
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(0, result.getIntExtra("target", -1));
        assertEquals("臺北市信義區信義路五段7號", ((Address) result.getSerializableExtra("address")).getAddress());
    }

    /** A link with page=dispatch, handed to the launcher, opens the map home to call from. */
    @Test
    public void dispatchLinkOpensTheMapHome() throws Exception {
        GmapMainActivity map = mapHome("0912000604");
        Activity shown = StartApp.openLink(map, "page=dispatch");
        assertTrue(String.valueOf(shown), shown instanceof GmapMainActivity && shown != map);
    }
}
