/*
 * The taxi once assigned, in the app's own screens, with the driver played through the dispatch
 * server's driver side. Boarding: the ride screen asks "did you get in?"; the answer reaches
 * the driver and the question is not asked again. Sharing: the ride screen's share page
 * sends the ride's safe-ride link. Phoning the driver from the chat the car-coming screen
 * opens: the dialer gets the relay number handed out for the work's driver. Rating: the
 * rating screen the app opens when the ride ends sends the stars to the passenger service and
 * keeps them in the ride's history. Adding a stop mid-ride to a fixed-fare ride: the stop
 * editor sends the new stops to the fare agreement, which quotes them; agreed, the work at the
 * dispatch server takes the stops with the new quote.
 */
package com.obtetec.gettaxi.callcar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.data.PreFare;
import com.obtetec.gettaxi.pay.PayagreeActivity;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.menu.MenuShareCoupon;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.obtetec.gettaxi.callcar.CarComingTest.driverMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RideTest {

    /**
     * Opens the car-coming screen for the given phone, drives the work to state 5 from the driver
     * side, and polls until that screen has moved on to the ride screen, which is returned.
     */
    static OnCar ride(String phone) throws Exception {
        CarComing coming = CarComingTest.carComing(phone);
        CarComingTest.driver(coming.work, 5);
        return (OnCar) CarComingTest.pollUntil(coming, OnCar.class);
    }

    @Test
    public void addingAStopMidRideAgreesTheNewFixedFare() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000625");
        // Picks the third condition row; the wait below relies on that choice giving the call
        // screen a pre-fare quote, which this test needs as its fixed fare.
        RentLaunchTest.tapRow(call.listCondition, 2, true);
        PayScreens.until("the call screen's quote", () -> call.dispatchInfo.getPreFare() != null);
        Work work = CallTaxiTest.callTaxi(call);
        // The quote agreed at call time, kept so the fare quoted for the extra stop can be
        // compared with it.
        PreFare oldFare = work.getDispatchState().getPreFare();
        // The driver side moves the work to state 2 and then 5, in that order; after 5 the call
        // screen is polled until it shows the ride screen.
        CarComingTest.driver(work, 2);
        CarComingTest.driver(work, 5);
        OnCar ride = (OnCar) CarComingTest.pollUntil(call, OnCar.class);
        // Waits for exactly two stop rows, with the second one clickable, since the tap below goes
        // to that row and would do nothing before its listener is set.
        PayScreens.until("the ride's two stops listed", () -> ride.layoutPoint.getChildCount() == 2 && ride.layoutPoint.getChildAt(1).hasOnClickListeners());
        ride.layoutPoint.getChildAt(1).performClick();
        PlaceActivity place = (PlaceActivity) StartApp.follow(ride, null);
        // the fixed fare locks the destination: the new stop goes before it
        place.btnDestinationAddPoint.performClick();
        // Three rows and no pending layout are needed before the loop, because the loop reads
        // button widths and heights that are zero until layout has run.
        PayScreens.until("the new stop's row laid out", () -> place.viewPoints.getChildCount() == 3 && !place.viewPoints.isLayoutRequested());
        // every button the rows show does something, and the new stop's empty row shows its hint
        for (int i = 0; i < 3; i++) {
            ViewGroup row = (ViewGroup) place.viewPoints.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View b = row.getChildAt(j);
                // Only buttons that are shown and have a non-zero size are checked, so hidden or
                // collapsed buttons in a row are not required to have a listener.
                if (b instanceof Button && b.isShown() && b.getWidth() > 0 && b.getHeight() > 0) assertTrue(((Button) b).getText() + " in row " + i, b.hasOnClickListeners());
            }
        }
        // Row 1 is the new stop, because it was inserted before the locked destination, between
        // pick-up and destination.
        TextView stop = ((PlaceActivity.AddrViewTag) place.viewPoints.getChildAt(1).getTag()).textAddr;
        // Text and hint are joined, so this holds only if the text is empty and the hint alone
        // equals the expected words.
        assertEquals("請輸入停靠點", stop.getText() + "" + stop.getHint());
        RentLaunchTest.tapRow(place.viewPoints, 1, true);
        AutocompleteAddress pick = (AutocompleteAddress) StartApp.follow(place, null);
        pick.textAddress.setText("國立臺灣大學");
        RentLaunchTest.tapRow(pick.listAutocomplete, 0, true);
        PayScreens.until("the address picker to close", pick::isFinishing);
        PayScreens.returnResult(pick, place, pick.getIntent());
        place.btnComplete.performClick();
        PayagreeActivity agree = (PayagreeActivity) StartApp.follow(place, null);
        PayScreens.until("the new quote's agree button enabled", () -> agree.btnOk.isEnabled());
        // The added stop has to raise the quote: the new fare must be strictly above the one
        // agreed when the taxi was called.
        assertTrue(agree.newFare.getFare() > oldFare.getFare());
        agree.btnOk.performClick();
        PayScreens.returnResult(agree, place, agree.getIntent());
        // The agree screen's result is handed back to the stop editor first, which raises a dialog
        // that must be dismissed before the editor's own result goes back to the ride screen.
        PayScreens.clickDialogButton(ride.app.getString(R.string.iknow));
        PayScreens.returnResult(place, ride, place.getIntent());
        // Matching by uuid shows that the ride screen now holds the agreed quote itself, not only
        // a fare with the same amount.
        assertEquals(agree.newFare.getUuid(), ride.dispatchState.getPreFare().getUuid());
        // the dispatch server's work takes the stops with the agreed quote, as its driver reads them
        String fareId = "\"fareid\":\"" + agree.newFare.getUuid() + "\"";
        // Any exception while reading the driver's messages is rethrown as an AssertionError, so
        // the wait stops with the cause instead of treating the error as a false result.
        PayScreens.until("the agreed quote in the driver's messages", () -> {
            try {
                return driverMessages(work).contains(fareId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String sent = driverMessages(work);
        assertTrue(sent, sent.contains("國立臺灣大學") && sent.contains(fareId));
        // the ride screen lists the visible points alone, the pick-up first with the origin mark
        PayScreens.until("the ride screen redrawn with the new stop", () -> ride.layoutPoint.getChildCount() > 2);
        // The number of rows must equal the number of points whose isVisible is true, so hidden
        // points have no row.
        assertEquals(ride.dispatchState.getPoint().stream().filter(Address::isVisible).count(), ride.layoutPoint.getChildCount());
        for (int i = 0; i < ride.layoutPoint.getChildCount(); i++) {
            String name = ((TextView) ((ViewGroup) ride.layoutPoint.getChildAt(i)).getChildAt(0)).getText().toString();
            // Drops everything up to and including the first space, then checks that something is
            // left; "X 台大" leaves "台大". With no space, indexOf gives -1 and the whole text is
            // checked.
            assertFalse(StartApp.screenText(ride.layoutPoint), name.substring(name.indexOf(' ') + 1).trim().isEmpty());
        }
        String first = StartApp.screenText(ride.layoutPoint.getChildAt(0));
        // The first row must start with the origin mark string and contain the origin's display
        // text from the call screen.
        assertTrue(first, first.startsWith(ride.app.getString(R.string.point_origin_mark)) && first.contains(call.dispatchInfo.getOrigin().getDisplay()));
    }

    @Test
    public void ratingTheFinishedRideReachesTheServiceAndTheHistory() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912000623");
        Work work = CallTaxiTest.callTaxi(call);
        String workId = work.getWorkId();
        // States 2, 5 and 6 are sent in this order; the rating page is expected only after the
        // last of them.
        for (int state : new int[]{2, 5, 6}) CarComingTest.driver(work, state);
        Rating rating = (Rating) CarComingTest.pollUntil(call, Rating.class);
        // Work-state polling is stopped once the rating page is up, before the stars are set and
        // sent.
        MtaxiActivity.stopPollingAllWorkState();
        rating.ratingBar.setRating(5);
        // The comment button is checked to be enabled after five stars are set, since the click
        // below would do nothing otherwise.
        assertTrue(rating.btnComment.isEnabled());
        rating.btnComment.performClick();
        PayScreens.until("the rating page to close", rating::isFinishing);
        // The local history row for this work id must hold the same five stars that were sent.
        HistoryDb db = new HistoryDb(rating);
        db.open();
        History stored = db.getByWorkId(workId);
        db.close();
        assertEquals(5, stored.getRating());
        HttpConnection http = new HttpConnection();
        // Asks the passenger service for this phone's record of the work; the rating must come
        // back as the string "5", not the number.
        http.setUrl("https://feservice.example/api/passgener/v1/GetNewComplaintContent");
        http.post("{\"phone\":\"0912000623\",\"work_id\":\"" + workId + "\"}", HttpConnection.MEDIA_TYPE_JSON);
        assertTrue(http.getResponseData(), http.getResponseData().contains("\"rating\":\"5\""));
    }

    @Test
    public void sharingTheRideSendsItsSafeRideLink() throws Exception {
        OnCar ride = ride("0912000624");
        ride.btnShare.performClick();
        Activity next = StartApp.follow(ride, null);
        assertTrue(next.getClass().getName(), next instanceof ActivityShareWid);
        ActivityShareWid share = (ActivityShareWid) next;
        // The expected link is the fixed safe-ride address followed by the work id of this ride.
        String link = "https://www.taxi-service.example/saferide/" + ride.work.getWorkId();
        assertEquals(link, share.textShareUrl.getText().toString());
        share.btnShare.performClick();
        // The share button starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // the driver by the number the ride screen shows
        assertTrue(text, text.endsWith(link) && text.contains("司機編號 " + ride.carInfo.getCarNo5() + "）"));
    }

    @Test
    public void invitingFromTheRideOpensTheSharePageAtOnce() throws Exception {
        OnCar ride = ride("0912000881");
        // The tap waits until the invite button is shown and has a height.
        PayScreens.until("the invite button laid out", () -> ride.btnInvite.isShown() && ride.btnInvite.getHeight() > 0);
        RentLaunchTest.tap(ride.btnInvite);
        Activity next = StartApp.follow(ride, null);
        assertTrue(next.getClass().getName(), next instanceof MenuShareCoupon);
    }

    @Test
    public void phoningTheDriverDialsTheRelayNumber() throws Exception {
        // CALL_PHONE is granted to the application before the chat is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CarComing coming = CarComingTest.carComing("0912000622");
        // Both the dialog button's label and the expected number are built from carNo5, so it must
        // be filled first; an empty value would also make parseInt throw.
        PayScreens.until("the car's number on the car-coming screen", () -> coming.carInfo.getCarNo5().length() > 0);
        coming.findViewById(R.id.btn_chatting).performClick();
        Activity next = StartApp.follow(coming, null);
        assertTrue(next.getClass().getName(), next instanceof ChatActivity);
        ChatActivity chat = (ChatActivity) next;
        chat.btnCallDrv.performClick();
        String button = "撥打司機 " + coming.carInfo.getCarNo5();
        PayScreens.until("the chat's call-the-driver dialog", () -> PayScreens.dialogText().contains(button));
        PayScreens.clickDialogButton(button);
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // parseInt drops leading zeros and %06d pads to six digits, so carNo5 "123" gives
        // "tel:0277000123" and "01234" gives "tel:0277001234".
        assertEquals("tel:0277" + String.format("%06d", Integer.parseInt(coming.carInfo.getCarNo5())), dial.getDataString());
    }

    @Test
    public void boardingAnswerReachesTheDriverAndIsAskedOnce() throws Exception {
        OnCar ride = ride("0912000621");
        PayScreens.until("the boarding question", () -> PayScreens.dialogText().contains(ride.app.getString(R.string.on_car_dialog_key1)));
        PayScreens.clickDialogButton(ride.app.getString(R.string.on_car_dialog_key1));
        PayScreens.until("the boarding answer in the driver's messages", () -> {
            try {
                // The answer counts as delivered once the driver's messages hold
                // "oncar_key":"Yes"; the check below also needs the "oncar_cfm" state.
                return driverMessages(ride.work).contains("\"oncar_key\":\"Yes\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String sent = driverMessages(ride.work);
        assertTrue(sent, sent.contains("\"oncar_state\":\"oncar_cfm\"") && sent.contains("\"oncar_key\":\"Yes\""));
        // the next state polls do not ask again
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(50);
        }
        // After those polls the boarding question must not be showing again.
        assertFalse(ride.onCallRequest.isShowing());
        WorkDb db = new WorkDb(ride);
        db.open();
        // The time the question was asked is stored per work id; a null or empty value fails the
        // test.
        String asked = db.getOnCarAskTimeByWorkId(ride.work.getWorkId());
        db.close();
        assertTrue(asked, asked != null && asked.length() > 0);
    }
}
