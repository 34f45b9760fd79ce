/*
 * After the call: when a driver takes the work, the polled state 2 brings the car-coming screen
 * with the car and driver of the work's detail, its minutes to the pickup and its lamp's colour
 * (T12); hurrying reaches the driver (T13); cancelling asks the dispatch server which alert
 * applies, with the fee terms once the car has arrived (T14); calling more cars after retyping
 * the phone keeps the first work, which the home's work strip switches back to (T19); once the
 * rider is on board (state 5) the ride screen opens with the time of the assignment (T16); a ride
 * notice to phone the driver, tapped while the car comes, offers the driver's number. The
 * driver is played through the dispatch server's driver side.
 */
package com.obtetec.gettaxi.callcar;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.menu.MemberLogin;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarComingTest {

    /** The driver's app moves the work on at the dispatch server. */
    public static void driver(Work work, int state) throws Exception {
        HttpConnection http = new HttpConnection();
        http.setUrl("https://driverapi.taxi-service.example/drvapi/v1/work/state?work_id=" + work.getWorkId() + "&state=" + state);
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

    /**
     * Runs the main looper until the condition holds (at most 10 s), letting the clock go on by
     * 100 ms a step: a shown dialog's layout holds the queue behind a frame barrier that only the
     * clock's next frame lifts, so without it no reply of a server call would be handed on.
     */
    static void awaitFrames(BooleanSupplier condition) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Clicks the button (a clickable view) of the latest dialog that shows the text. */
    static void clickButton(String text) {
        View button = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) throw new AssertionError("no " + text + " in " + MemberLogin.dialogText());
        button.performClick();
    }

    private static View findButton(View view, String text) {
        if (view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
        awaitFrames(() -> coming.textDriver.getText().length() > 0);
        assertEquals("大明", coming.textDriver.getText().toString());
        assertTrue(coming.textCarBrand.getText().toString(), coming.textCarBrand.getText().toString().endsWith("TOYOTA"));
        assertTrue(coming.textCarNo.getText().toString(), coming.textCarNo.getText().toString().endsWith(coming.carInfo.getCarNo5()) && coming.carInfo.getCarNo5().length() > 0);
        // the car needs some 5 minutes through the streets (2.2 km at 8 m/s) since it was assigned
        assertEquals("約 4 分鐘到達", coming.textArriveTime.getText().toString());
        // its roof lamp's colour, with its plate and brand
        awaitFrames(() -> coming.btnLampColor.getHeight() > 0);
        RentLaunchTest.tap(coming.btnLampColor);
        ActivityLampColor lamp = (ActivityLampColor) StartApp.follow(coming, null);
        assertEquals(ContextCompat.getColor(lamp, R.color.yellow), ((ColorDrawable) lamp.layoutLampColor.getBackground()).getColor());
        assertEquals(coming.carInfo.getCarId(), lamp.textCarNo.getText().toString());
        assertEquals("TOYOTA", lamp.textCarBrand.getText().toString());
    }

    /** A ride notice to phone the driver, tapped while the car comes, offers the driver's number. */
    @Test
    public void noticeToPhoneTheDriverOffersItsNumberWhileTheCarComes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CarComing coming = carComing("0912000616");
        awaitFrames(() -> coming.carInfo != null && coming.carInfo.getCarNo5().length() > 0);
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "fcm-sender").putExtra("type", "4")
                .putExtra("title", "司機通知").putExtra("msg", "司機請您來電").putExtra("page", "wid_call_driver");
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        Notification posted = shadowOf((NotificationManager) coming.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        StartApp.follow(coming, shadowOf(posted.contentIntent).getSavedIntent());
        String button = "撥打司機 " + coming.carInfo.getCarNo5();
        PayScreens.until(() -> PayScreens.dialogText().contains(button));
        PayScreens.clickDialogButton(button);
        assertEquals("tel:0277" + String.format("%06d", Integer.parseInt(coming.carInfo.getCarNo5())),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cancellingAnArrivedCarShowsTheFeeTermsAndDropsTheWork() throws Exception {
        CarComing coming = carComing("0912000614");
        Work work = coming.work;
        driver(work, 4);
        awaitFrames(() -> coming.work.getState() == 4);
        coming.btnCancel.performClick();
        awaitFrames(() -> coming.workIdCancelAlert != null);
        assertEquals("DRV_TOARRIVE_OR_ARRIVE", coming.workIdCancelAlert.getAlertMode());
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains(coming.app.getDispatchSettings().lateCancelMsg));
        clickButton(coming.app.getString(R.string.car_coming_cancel_term_title));
        Intent terms = shadowOf(coming).getNextStartedActivity();
        assertEquals(coming.app.getString(R.string.car_coming_cancel_term), terms.getDataString());
        clickButton(coming.app.getString(R.string.call_car_cancel));
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        awaitFrames(() -> !app.getWorkList().containsKey(work.getWorkId()));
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
        awaitFrames(() -> coming.workIdCancelAlert != null);
        assertEquals("NO_PENALTY", coming.workIdCancelAlert.getAlertMode());
        assertEquals("0", coming.workIdCancelAlert.getPenaltyFlag());
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains(coming.app.getDispatchSettings().cancelMsg));
        assertEquals(null, findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), coming.app.getString(R.string.car_coming_cancel_term_title)));
        clickButton(coming.app.getString(R.string.call_car_cancel));
        awaitFrames(() -> !coming.app.getWorkList().containsKey(work.getWorkId()));
        assertFalse(coming.app.getWorkList().containsKey(work.getWorkId()));
    }

    @Test
    public void hurryingReachesTheDriver() throws Exception {
        CarComing coming = carComing("0912000615");
        coming.btnHurry.performClick();
        assertTrue(MemberLogin.dialogText(), MemberLogin.dialogText().contains(coming.app.getString(R.string.car_coming_hurry_msg)));
        clickButton(coming.app.getString(R.string.ok));
        awaitFrames(() -> {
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
        awaitFrames(() -> ChatPreferences.getPublishTopicWithWid(first) != null);
        coming.btnMoreCar.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(1001)).setText("0912000616");
        clickButton(coming.app.getString(R.string.ok));
        Activity home = StartApp.follow(coming, null);
        assertTrue(home.getClass().getName(), home instanceof GmapMainActivity);
        assertTrue(coming.app.isCallMoreCarVerify);
        assertTrue(coming.app.getWorkList().containsKey(first));
        // the home's strip of the other works switches back to the coming car
        GmapMainActivity map = (GmapMainActivity) home;
        awaitFrames(() -> map.viewOtherWorkMain.getChildCount() > 0);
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
