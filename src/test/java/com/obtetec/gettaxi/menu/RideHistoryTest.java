/*
 * Ride history: a member calls a taxi, a driver (played through the dispatch
 * server's driver side) takes, carries and drops the rider, and the state polls bring the ride
 * into the app's history as the app records it. The history page lists it; its row opens
 * the ride detail with the server's times and fare, and the record can be hidden; the
 * ride's driver can be put on the member's black list; a lost item can be reported to the
 * service for the ride, which the app keeps with the record. A ride called at a fixed fare
 * (agreed before the call; the ride screen marks it in the record) offers its receipt in the
 * detail, which opens the work's receipt page that the receipt server answers with the bill;
 * a ride the driver gave up offers its cancel receipt there instead. A low rating is sent
 * with the complaint's type and the way to be answered picked from their lists, and keeps the
 * driver from the member's next rides when asked; a tip picked with a commend goes to its payment.
 */
package com.obtetec.gettaxi.menu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.Controller;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.ListSelectCheckboxAdapter;
import com.obtetec.gettaxi.adapter.ViewPagerFragmentAdapter;
import com.obtetec.gettaxi.callcar.BeforeCallTest;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.callcar.CarComing;
import com.obtetec.gettaxi.callcar.CarComingTest;
import com.obtetec.gettaxi.callcar.OnCar;
import com.obtetec.gettaxi.callcar.Rating;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.History;
import com.obtetec.gettaxi.database.HistoryDBAdapter;
import com.obtetec.gettaxi.database.HistoryDb;
import com.obtetec.gettaxi.database.WorkDb;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.gettaxi.pay.PayMpayConfirmV2;
import com.obtetec.gettaxi.pay.PayScreens;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RideHistoryTest {

    /**
     * The member calls a taxi from Taipei Main Station to Taipei 101 on the call screen, a driver
     * takes the work and ends the ride, and the polls run until the rating screen opens.
     */
    static Rating finishedRide(String phone) throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen(phone);
        Work work = CallTaxiTest.callTaxi(call);
        for (int state : new int[]{2, 5, 6}) CarComingTest.driver(work, state);
        Rating rating = (Rating) CarComingTest.pollUntil(call, Rating.class);
        MtaxiActivity.stopPollingAllWorkState();
        return rating;
    }

    /** The history page as the personal menu's history button opens it. */
    static MenuHistory historyPage(BaseActivity from) throws Exception {
        MenuMainPage menu = (MenuMainPage) MemberLogin.open(from, Page.PAGE_MENU);
        menu.btnHistory.performClick();
        MenuHistory history = (MenuHistory) StartApp.follow(menu, null);
        PayScreens.until("the ride history list", () -> rides(history).travelHistoryAdapter != null);
        return history;
    }

    static MenuFragmentCommonTravel rides(MenuHistory history) {
        return (MenuFragmentCommonTravel) ((ViewPagerFragmentAdapter) history.viewPager.getAdapter()).fragmentList.get(0);
    }

    @Test
    public void finishedRideIsListedInTheHistory() throws Exception {
        Rating rating = finishedRide("0912001601");
        String workId = rating.work.getWorkId();
        MenuHistory history = historyPage(rating);
        MenuFragmentCommonTravel common = rides(history);
        assertEquals(1, common.travelHistoryAdapter.getItemCount());
        assertEquals(workId, common.travelHistoryAdapter.getItem(0).getWorkId());
        String text = StartApp.screenText(common.recyclerHistory);
        assertTrue(text, text.contains("臺北市中正區北平西路3號")
                && text.contains(new java.text.SimpleDateFormat("yyyy/M/d", java.util.Locale.TAIWAN).format(new java.util.Date())));
    }

    /**
     * The member logs in on a new phone, which holds no works and no history or work records: the
     * work-list sync brings the ride back, its detail gives its stops, and the history lists it.
     */
    @Test
    public void rideSyncedToANewPhoneIsListedWithItsPickup() throws Exception {
        Rating rating = finishedRide("0912001609");
        String workId = rating.work.getWorkId();
        // the ride's screens finish what they started before the phone is changed: the rating
        // screen's layout, and the request for the ride's chat topics, whose reply stores them and
        // then reads the focus work's car
        PayScreens.until("the rating screen to settle", () -> !rating.getWindow().getDecorView().isLayoutRequested());
        PayScreens.until("the ride's chat topics", () -> ChatPreferences.getPublishTopicWithWid(workId) != null);
        rating.finish();
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        app.getWorkList().clear();
        app.setFocusWork(null);
        HistoryDb history = new HistoryDb(app);
        history.open();
        history.deleteAll();
        history.close();
        WorkDb works = new WorkDb(app);
        works.open();
        works.deleteAll();
        works.close();
        BaseActivity home = MemberLogin.logIn("0912001609");
        PayScreens.until("the ride's record", () -> stored(workId) != null);
        // the app opens the synced ride's rating screen, and the history opens from there
        MenuHistory page = historyPage((BaseActivity) StartApp.follow(home, null));
        String text = StartApp.screenText(rides(page).recyclerHistory);
        assertTrue(text, text.contains("臺北市中正區北平西路3號"));
    }

    /**
     * The phone still holds a ride in the old history file of an earlier version: the first start
     * that makes the history table copies it in, and the history page lists it.
     */
    @Test
    public void rideFromTheOldHistoryFileIsListed() throws Exception {
        HistoryDBAdapter old = new HistoryDBAdapter(RuntimeEnvironment.getApplication());
        old.open();
        ContentValues ride = new ContentValues();
        ride.put("work_id", "A0001");
        ride.put("addr", "臺北市信義區市府路1號");
        ride.put("lat", 25.0375);
        ride.put("lng", 121.5637);
        ride.put("arrival_addr", "臺北市中正區北平西路3號");
        ride.put("dest_lat", 25.0478);
        ride.put("dest_lng", 121.5170);
        ride.put("_when", System.currentTimeMillis());
        old.mDb.insert("dispatchItems", null, ride);
        old.close();
        MenuHistory history = historyPage(MemberLogin.logIn("0912001610"));
        String text = StartApp.screenText(rides(history).recyclerHistory);
        assertTrue(text, text.contains("臺北市信義區市府路1號"));
    }

    @Test
    public void rideDetailShowsFareAndTimesAndHidesTheRecord() throws Exception {
        Rating rating = finishedRide("0912001602");
        MenuHistory history = historyPage(rating);
        PayScreens.until("the rides listed", () -> rides(history).recyclerHistory.getChildCount() > 0);
        RentLaunchTest.tapRow(rides(history).recyclerHistory, 0);
        MenuTravelDetail detail = (MenuTravelDetail) StartApp.follow(history, null);
        PayScreens.until("the ride's pay detail", () -> detail.payDetail != null && detail.textCustomerTime2.isShown());
        // the pay detail redraws the route: one row a visible point, not a second set
        long points = detail.history.getPoint().stream().filter(p -> p.isVisible()).count();
        assertEquals(2, points);
        assertEquals(points, detail.layoutPoint.getChildCount());
        int fare = detail.payDetail.getTotal();
        assertTrue(String.valueOf(fare), fare > 85);
        assertEquals("$" + fare, detail.textPrice.getText().toString());
        assertTrue(detail.textCustomerTime.getText().toString(), detail.textCustomerTime.isShown());
        // a ride without a fixed fare offers no receipt, a finished one no cancel receipt
        assertFalse(detail.btnReceipt.isShown());
        assertFalse(detail.btnCancelReceipt.isShown());
        detail.btnDelete.performClick();
        PayScreens.clickDialogButton(detail.getString(R.string.ok));
        assertTrue(detail.isFinishing());
        HistoryDb db = new HistoryDb(detail);
        db.open();
        History stored = db.getByWorkId(rating.work.getWorkId());
        db.close();
        assertTrue(stored.isHide());
        assertEquals(fare, stored.getPrice());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void lowRatingWithAComplaintIsSentWithItsTypeAndReply() throws Exception {
        Rating rating = finishedRide("0912001607");
        String workId = rating.work.getWorkId();
        rating.ratingBar.setRating(1);
        rating.editAdvice.setText("司機繞遠路");
        // the complaint types and the ways to be answered are listed for a low rating with a comment
        PayScreens.until("the rating's reasons and recall rows", () -> rating.recyclerType.getChildCount() == 3 && rating.recyclerRecall.getChildCount() == 3);
        assertFalse(rating.btnComment.isEnabled());
        RentLaunchTest.tapRow(rating.recyclerType, 1);
        PayScreens.until("the reason 48 chosen", () -> "48".equals(rating.selectTypeId));
        RentLaunchTest.tapRow(rating.recyclerRecall, 1);
        // a low rating offers not to be matched with this driver again, which the member takes
        assertEquals("不再與此司機配對", rating.checkboxBlackDriver.getText().toString());
        RentLaunchTest.tap(rating.checkboxBlackDriver);
        PayScreens.until("the comment button enabled", () -> rating.btnComment.isEnabled());
        assertTrue(rating.btnComment.isEnabled());
        rating.btnComment.performClick();
        PayScreens.until("the rating stored in the record", () -> stored(workId).getRating() == 1);
        History kept = stored(workId);
        assertEquals("司機繞遠路", kept.getComment());
        assertEquals("48", kept.getRatingTypeId());
        assertEquals("1", kept.getRatingRecallId());
        assertTrue(kept.isBlackDriver());
        // the ride detail's rating record lists the comment in a row laid out on the screen
        MenuHistory history = historyPage(rating);
        RentLaunchTest.tapRow(rides(history).recyclerHistory, 0);
        MenuTravelDetail detail = (MenuTravelDetail) StartApp.follow(history, null);
        PayScreens.until("the rated ride's detail laid out", () -> detail.payDetail != null && !detail.btnRecord.isLayoutRequested());
        RentLaunchTest.tap(detail.btnRecord);
        RecyclerView list = StartApp.follow(detail, null).findViewById(R.id.recycler_rating_record);
        PayScreens.until("the rating record's list", () -> list.getAdapter() != null && !list.isLayoutRequested());
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertTrue(row.getWidth() > 0 && row.getHeight() > 0);
        assertTrue(StartApp.screenText(row), StartApp.screenText(row).contains("司機繞遠路"));
    }

    @Test
    public void rideTheDriverGaveUpOffersItsCancelReceipt() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912001608");
        Work work = CallTaxiTest.callTaxi(call);
        String workId = work.getWorkId();
        CarComingTest.driver(work, 2);
        BaseActivity coming = (BaseActivity) CarComingTest.pollUntil(call, CarComing.class);
        CarComingTest.driver(work, 7);
        // the state polls (every 5 s) bring the driver's giving up into the ride's record
        PayScreens.until("the giving up in the record", () -> stored(workId).getState() == 7);
        MtaxiActivity.stopPollingAllWorkState();
        MenuHistory history = historyPage(coming);
        PayScreens.until("the given-up ride listed", () -> rides(history).recyclerHistory.getChildCount() > 0);
        RentLaunchTest.tapRow(rides(history).recyclerHistory, 0);
        MenuTravelDetail detail = (MenuTravelDetail) StartApp.follow(history, null);
        // the receipt server has the work's cancel receipt, which the detail offers
        PayScreens.until("the cancel receipt offered", () -> detail.isCancelReceiptAvailable);
        assertTrue(detail.btnCancelReceipt.isShown());
        detail.btnCancelReceipt.performClick();
        PayScreens.until("the cancel receipt page", () -> detail.getSupportFragmentManager().findFragmentByTag("CancelReceiptFragment") != null);
        ReceiptFragment receipt = (ReceiptFragment) detail.getSupportFragmentManager().findFragmentByTag("CancelReceiptFragment");
        PayScreens.until("the cancel receipt dialog", () -> receipt.getDialog() != null && receipt.getDialog().isShowing());
        String url = shadowOf((WebView) receipt.getDialog().findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://ec-receipt.example/wids/dph-" + workId + "/cancel-receipt", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains(workId) && html.contains("司機放棄") && html.contains("上車地點 臺北市中正區北平西路3號"));
    }

    static History stored(String workId) {
        HistoryDb db = new HistoryDb(RuntimeEnvironment.getApplication());
        db.open();
        History history = db.getByWorkId(workId);
        db.close();
        return history;
    }

    @Test
    public void blockingTheRidesDriverPutsHimOnTheBlackList() throws Exception {
        Rating rating = finishedRide("0912001604");
        String workId = rating.work.getWorkId();
        MenuBlackListActivity page = (MenuBlackListActivity) MemberLogin.open(rating, Page.PAGE_BLACKLIST_DRV);
        PayScreens.until("the rides tab", () -> page.getSupportFragmentManager().findFragmentByTag("f0") != null);
        BlackListFragment rides = (BlackListFragment) page.getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals(1, rides.blackListDriverAdapter.getItemCount());
        PayScreens.until("the ride's row", () -> rides.clickableRecyclerView.findViewHolderForAdapterPosition(0) != null);
        rides.clickableRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_black_driver).performClick();
        PayScreens.clickDialogButton(page.getString(R.string.ok));
        PayScreens.waitFor("the driver blocked in the record", () -> stored(workId).isBlackDriver());
        assertTrue(stored(workId).isBlackDriver());
        ((androidx.viewpager2.widget.ViewPager2) page.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        PayScreens.until("the blocked drivers tab", () -> page.getSupportFragmentManager().findFragmentByTag("f1") != null);
        BlackListFragment blocked = (BlackListFragment) page.getSupportFragmentManager().findFragmentByTag("f1");
        PayScreens.until("the blocked driver listed", () -> blocked.blackListDriverAdapter.getItemCount() > 0);
        assertEquals(1, blocked.blackListDriverAdapter.getItemCount());
        assertEquals(rating.work.getCarInfo().getCarId(), blocked.blackListDriverAdapter.getItem(0).getDriver());
        PayScreens.until("the blocked ride's row", () -> blocked.clickableRecyclerView.getChildCount() > 0);
        String row = StartApp.screenText(blocked.clickableRecyclerView.getChildAt(0));
        assertTrue(row, row.contains("● 臺北市中正區北平西路3號"));
    }

    @Test
    public void lostItemRequestIsSentAndKeptWithTheRide() throws Exception {
        Rating rating = finishedRide("0912001605");
        String workId = rating.work.getWorkId();
        TravelHelpActivity help = (TravelHelpActivity) StartApp.follow(rating,
                new Intent(rating, TravelHelpActivity.class).putExtra("history", stored(workId)));
        help.layoutFindLostContactCS.performClick();
        PayScreens.until("the help page's recall rows", () -> help.travelHelpFragment.recallAdapter != null
                && help.travelHelpFragment.recyclerRecall.findViewHolderForAdapterPosition(1) != null);
        TravelHelpFragment form = help.travelHelpFragment;
        ((android.widget.CompoundButton) ((ListSelectCheckboxAdapter.VH) form.recyclerRecall
                .findViewHolderForAdapterPosition(1)).checkBox).performClick();
        form.editAdvice.setText("黑色雨傘留在後座");
        assertTrue(form.btnComplete.isEnabled());
        form.btnComplete.performClick();
        PayScreens.until("the help's sent notice", () -> PayScreens.dialogText().contains(help.getString(R.string.travel_help_send_msg)));
        assertTrue(PayScreens.dialogText(), PayScreens.dialogText().contains("已送出"));
        History kept = stored(workId);
        assertEquals("黑色雨傘留在後座", kept.getNewComplaintLostComment());
        assertEquals("1", kept.getNewComplaintLostRecallId());
    }

    /** A rider commending the ride picks the 40 tip: the tip goes to its payment's confirm page. */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void tipPickedWithACommendGoesToItsPayment() throws Exception {
        Rating rating = finishedRide("0912001611");
        TravelHelpActivity help = (TravelHelpActivity) StartApp.follow(rating,
                new Intent(rating, TravelHelpActivity.class).putExtra("history", stored(rating.work.getWorkId())));
        PayScreens.until("the help page's commend row laid out", () -> help.layoutCommend.getHeight() > 0);
        RentLaunchTest.tap(help.layoutCommend);
        PayScreens.until("the commend page's recall rows", () -> help.travelHelpFragment.recallAdapter != null
                && help.travelHelpFragment.recyclerRecall.findViewHolderForAdapterPosition(1) != null);
        TravelHelpFragment form = help.travelHelpFragment;
        ((android.widget.CompoundButton) ((ListSelectCheckboxAdapter.VH) form.recyclerRecall
                .findViewHolderForAdapterPosition(1)).checkBox).performClick();
        RentLaunchTest.tapRow(form.recyclerViewTip, 1);
        form.editAdvice.setText("司機很親切");
        RentLaunchTest.tap(form.btnComplete);
        TaxiApp app = (TaxiApp) RuntimeEnvironment.getApplication();
        PayScreens.until("the tip's payment id and confirm page", () -> app.mTmpMpayBean != null && app.mTmpMpayBean.getEcid() != null
                && !app.mTmpMpayBean.getEcid().isEmpty() && shadowOf(app).peekNextStartedActivity() != null);
        PayScreens.next(PayMpayConfirmV2.class);
        assertEquals("40", app.mTmpMpayBean.getAmt());
    }

    @Test
    public void fixedFareRideReceiptOpensFromTheRideDetail() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912001606");
        // the third condition is the fixed fare ("P"); its quote arrives before the call
        PayScreens.until("the call screen's conditions listed", () -> call.listCondition.getChildCount() > 2 && !call.listCondition.isLayoutRequested());
        RentLaunchTest.tapRow(call.listCondition, 2, true);
        PayScreens.until("the call screen's quote", () -> call.dispatchInfo.getPreFare() != null);
        assertEquals("P", call.dispatchInfo.getSelectedCondition().getCode());
        Work work = CallTaxiTest.callTaxi(call);
        String workId = work.getWorkId();
        CarComingTest.driver(work, 2);
        CarComingTest.driver(work, 5);
        OnCar ride = (OnCar) CarComingTest.pollUntil(call, OnCar.class);
        PayScreens.until("the prepaid fare in the record", () -> stored(workId).isPreFare());
        BeforeCallTest.recordScreens();
        CarComingTest.driver(work, 6);
        Rating rating = (Rating) CarComingTest.pollUntil(ride, Rating.class);
        MtaxiActivity.stopPollingAllWorkState();
        // the rider leaves the rating screen; the controller below takes its result and drops the
        // finished work, so no poll brings the rating back over the pages opened next
        rating.onBackPressed();
        Controller controller = BeforeCallTest.latest(Controller.class);
        shadowOf(controller).receiveResult(rating.getIntent(), shadowOf(rating).getResultCode(), null);
        Activity home = StartApp.follow(rating, null);

        MenuHistory history = historyPage((BaseActivity) home);
        PayScreens.until("the paid ride listed", () -> rides(history).recyclerHistory.getChildCount() > 0);
        RentLaunchTest.tapRow(rides(history).recyclerHistory, 0);
        MenuTravelDetail detail = (MenuTravelDetail) StartApp.follow(history, null);
        PayScreens.until("the paid ride's pay detail", () -> detail.payDetail != null && detail.textCustomerTime2.isShown());
        assertTrue(detail.btnReceipt.isShown());
        detail.btnReceipt.performClick();
        PayScreens.until("the receipt page", () -> detail.getSupportFragmentManager().findFragmentByTag("ReceiptFragment") != null);
        ReceiptFragment receipt = (ReceiptFragment) detail.getSupportFragmentManager().findFragmentByTag("ReceiptFragment");
        PayScreens.until("the receipt dialog", () -> receipt.getDialog() != null && receipt.getDialog().isShowing());
        WebView page = receipt.getDialog().findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("https://ec-receipt.example/wids/" + workId + "/receipt", url);
        // the receipt server answers that page with the ride's bill, as the ride detail shows it
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains(workId) && html.contains("合計 $" + detail.payDetail.getTotal()) && html.contains(" 臺北市中正區北平西路3號</p>"));
    }
}
