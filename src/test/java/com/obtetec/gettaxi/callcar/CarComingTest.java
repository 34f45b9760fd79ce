/*
 * After the call: when a driver takes the work, the polled state 2 brings the car-coming screen
 * with the car and driver of the work's detail, its minutes to the pickup and its lamp's colour;
 * hurrying reaches the driver; cancelling asks the dispatch server which alert
 * applies, with the fee terms once the car has arrived; calling more cars after retyping
 * the phone keeps the first work, which the home's work strip switches back to; once the
 * rider is on board (state 5) the ride screen opens with the time of the assignment; a ride
 * notice to phone the driver, tapped while the car comes, asks for the phone and, once allowed,
 * offers the driver's number; one to phone the service dials its line. The
 * driver is played through the dispatch server's driver side.
 */
package com.obtetec.gettaxi.callcar;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.util.PushMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarComingTest {

    /** The driver's app moves the work on at the dispatch server. */
    public static void driver(Work work, int state) throws Exception {
        driver(work.getWorkId(), state, "");
    }

    /** The same for a work id (a booking's book wid), with the address of a photo the driver took there, or "". */
    public static void driver(String workId, int state, String photo) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://driverapi.taxi-service.example/drvapi/v1/work/state?work_id=" + workId + "&state=" + state + "&photo=" + photo);
        http.send();
        assertTrue(http.getResponseData(), http.getResponseData().contains("\"OK\""));
    }

    /**
     * Lets the state polls run (one poll interval at a time) until the screen on top is of the
     * type. The host starts screens without pausing those below, so the polls are handed to each
     * new top screen as its pause and resume would.
     */
    public static Activity pollUntil(Activity current, Class<? extends Activity> type) throws InterruptedException {
        for (int i = 0; i < 8 && !type.isInstance(current); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Activity next = StartApp.follow(current, null);
            if (next != current && next instanceof MtaxiActivity) {
                MtaxiActivity.stopPollingAllWorkState();
                ((MtaxiActivity) next).startPollingAllWorkState();
            }
            current = next;
        }
        assertTrue(current.getClass().getName(), type.isInstance(current));
        return current;
    }

    /** What the work's driver was sent, as the driver's app reads it from the dispatch server. */
    static String driverMessages(Work work) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://driverapi.taxi-service.example/drvapi/v1/work/messages?work_id=" + work.getWorkId());
        http.send();
        return http.getResponseData();
    }

    static CarComing carComing(String phone) throws Exception {
        return carComing(CallTaxiTest.callScreen(phone));
    }

    /** The call is made, a driver takes it and the car-coming screen comes. */
    static CarComing carComing(CallCarActivity call) throws Exception {
        Work work = CallTaxiTest.callTaxi(call);
        driver(work, 2);
        return (CarComing) pollUntil(call, CarComing.class);
    }

    @Test
    public void takenWorkShowsTheComingCar() throws Exception {
        // a pickup some 2 km south of the taxis parked at Taipei Main Station
        CarComing coming = carComing(CallTaxiTest.callScreen("0912000611",
                new Address("臺北市中正區羅斯福路一段", new LatLng(25.030, 121.517), "", "100", "臺北市", "中正區")));
        assertEquals(2, coming.work.getState());
        assertEquals(2, ((TaxiApp) RuntimeEnvironment.getApplication()).getFocusWork().getState());
        // the car and driver of the work's detail reach the panel
        PayScreens.until("the driver's name on the car-coming screen", () -> coming.textDriver.getText().length() > 0);
        assertEquals("大明", coming.textDriver.getText().toString());
        assertTrue(coming.textCarBrand.getText().toString(), coming.textCarBrand.getText().toString().endsWith("TOYOTA"));
        assertTrue(coming.textCarNo.getText().toString(), coming.textCarNo.getText().toString().endsWith(coming.carInfo.getCarNo5()) && coming.carInfo.getCarNo5().length() > 0);
        // the car needs some 5 minutes through the streets (2.2 km at 8 m/s) since it was assigned
        assertEquals("約 4 分鐘到達", coming.textArriveTime.getText().toString());
        // its roof lamp's colour, with its plate and brand
        PayScreens.until("the lamp colour button laid out", () -> coming.btnLampColor.getHeight() > 0);
        RentLaunchTest.tap(coming.btnLampColor);
        ActivityLampColor lamp = (ActivityLampColor) StartApp.follow(coming, null);
        assertEquals(ContextCompat.getColor(lamp, R.color.yellow), ((ColorDrawable) lamp.layoutLampColor.getBackground()).getColor());
        assertEquals(coming.carInfo.getCarId(), lamp.textCarNo.getText().toString());
        assertEquals("TOYOTA", lamp.textCarBrand.getText().toString());
    }

    /** A ride notice naming a page, as the push service posts it, tapped; returns the screen it brings. */
    static Activity tapNotice(Activity on, String page) throws Exception {
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "fcm-sender").putExtra("type", "4")
                .putExtra("title", "司機通知").putExtra("msg", "請來電").putExtra("page", page);
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) on.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notices).getAllNotifications().get(0);
        notices.cancelAll();
        return StartApp.follow(on, shadowOf(posted.contentIntent).getSavedIntent());
    }

    /**
     * A ride notice to phone the driver, tapped while the car comes, asks for the phone; once the
     * user allows it, the driver's number is offered; a notice to phone the service dials its line.
     */
    @Test
    public void noticeToPhoneTheDriverOffersItsNumberWhileTheCarComes() throws Exception {
        CarComing coming = carComing("0912000618");
        PayScreens.until("the car's number", () -> coming.carInfo != null && coming.carInfo.getCarNo5().length() > 0);
        Activity shown = tapNotice(coming, "wid_call_driver");
        ShadowActivity.PermissionsRequest asked = shadowOf(shown).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shown.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        String button = "撥打司機 " + coming.carInfo.getCarNo5();
        PayScreens.until(button, () -> PayScreens.dialogText().contains(button));
        PayScreens.clickDialogButton(button);
        assertEquals("tel:0277" + String.format("%06d", Integer.parseInt(coming.carInfo.getCarNo5())),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // a phone with its SIM dials the service's line
        shadowOf(shown.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) shown.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        tapNotice(shown, "wid_call_cs");
        PayScreens.clickDialogButton(coming.getString(R.string.contact_phone_user));
        assertEquals("tel:0800000123", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancellingAnArrivedCarShowsTheFeeTermsAndDropsTheWork() throws Exception {
        CarComing coming = carComing("0912000614");
        Work work = coming.work;
        driver(work, 4);
        PayScreens.until("the work in its late-cancel state", () -> coming.work.getState() == 4);
        coming.btnCancel.performClick();
        PayScreens.until("the late-cancel alert", () -> coming.workIdCancelAlert != null);
        assertEquals("DRV_TOARRIVE_OR_ARRIVE", coming.workIdCancelAlert.getAlertMode());
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(coming.app.getDispatchSettings().lateCancelMsg));
        PayScreens.clickDialogButton(coming.app.getString(R.string.car_coming_cancel_term_title));
        Intent terms = shadowOf(coming).getNextStartedActivity();
        assertEquals(coming.app.getString(R.string.car_coming_cancel_term), terms.getDataString());
        // the terms' button closes the dialog: the user asks to cancel again
        RentLaunchTest.tap(coming.btnCancel);
        PayScreens.until("cancel dialog again", () -> PayScreens.dialogText().contains(coming.app.getDispatchSettings().lateCancelMsg));
        PayScreens.clickDialogButton(coming.app.getString(R.string.call_car_cancel));
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.until("the cancelled work gone from the works", () -> !app.getWorkList().containsKey(work.getWorkId()));
        assertFalse(app.getWorkList().containsKey(work.getWorkId()));
        HttpConnection http = new HttpConnection();
        http.setUrl("https://wid.taxi-service.example/ccapp/cgi/get.do/widStateGet?work_id=" + work.getWorkId());
        http.send();
        assertTrue(http.getResponseData(), http.getResponseData().contains("\"-1\""));
    }

    @Test
    public void cancellingSoonAfterTheTakingCarriesNoFeeTerms() throws Exception {
        CarComing coming = carComing("0912000617");
        Work work = coming.work;
        coming.btnCancel.performClick();
        PayScreens.until("the no-show alert", () -> coming.workIdCancelAlert != null);
        assertEquals("NO_PENALTY", coming.workIdCancelAlert.getAlertMode());
        assertEquals("0", coming.workIdCancelAlert.getPenaltyFlag());
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(coming.app.getDispatchSettings().cancelMsg));
        assertFalse(("\n" + PayScreens.dialogText()).contains("\n" + coming.app.getString(R.string.car_coming_cancel_term_title) + "\n"));
        PayScreens.clickDialogButton(coming.app.getString(R.string.call_car_cancel));
        PayScreens.until("the no-show work gone from the works", () -> !coming.app.getWorkList().containsKey(work.getWorkId()));
        assertFalse(coming.app.getWorkList().containsKey(work.getWorkId()));
    }

    @Test
    public void hurryingReachesTheDriver() throws Exception {
        CarComing coming = carComing("0912000615");
        coming.btnHurry.performClick();
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains(coming.app.getString(R.string.car_coming_hurry_msg)));
        PayScreens.clickDialogButton(coming.app.getString(R.string.ok));
        PayScreens.until("the hurry in the driver's messages", () -> {
            try {
                return driverMessages(coming.work).contains("\"hurry\":[{");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(driverMessages(coming.work), driverMessages(coming.work).contains("\"hurry\":[{"));
    }

    @Test
    public void callingMoreCarsAfterRetypingThePhoneAndSwitchingBack() throws Exception {
        CarComing coming = carComing("0912000616");
        String first = coming.work.getWorkId();
        assertEquals(View.VISIBLE, coming.btnMoreCar.getVisibility());
        // the chat topics of the coming car are in (their reply reads the focus work)
        PayScreens.until("the first work's chat topics", () -> ChatPreferences.getPublishTopicWithWid(first) != null);
        coming.btnMoreCar.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(1001)).setText("0912000616");
        PayScreens.clickDialogButton(coming.app.getString(R.string.ok));
        Activity home = StartApp.follow(coming, null);
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity);
        assertTrue(coming.app.isCallMoreCarVerify);
        assertTrue(coming.app.getWorkList().containsKey(first));
        // the home's strip of the other works switches back to the coming car
        GmapMainActivity map = (GmapMainActivity) home;
        PayScreens.until("the other works on the map", () -> map.viewOtherWorkMain.getChildCount() > 0);
        map.viewOtherWorkMain.getChildAt(0).performClick();
        Activity back = StartApp.follow(map, null);
        assertTrue(back.getClass().getName(), back instanceof CarComing);
        assertEquals(first, ((CarComing) back).work.getWorkId());
    }

    @Test
    public void riderOnBoardOpensTheRide() throws Exception {
        CarComing coming = carComing("0912000613");
        driver(coming.work, 5);
        OnCar ride = (OnCar) pollUntil(coming, OnCar.class);
        assertEquals(5, ((TaxiApp) RuntimeEnvironment.getApplication()).getFocusWork().getState());
        // the ride's time is the car's assignment, today
        assertTrue(ride.textTime.getText().toString(), ride.textTime.getText().toString().startsWith(new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
    }
}
