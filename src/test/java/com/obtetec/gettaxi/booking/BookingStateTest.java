/*
 * A member's bookings: the home screen's booking bar opens the list of bookings in
 * progress, a tapped booking opens its detail, and cancelling it there (reason, fee quote,
 * confirm) leaves it cancelled at the booking server; a tip added there raises the fare; the
 * passenger's ID number is edited from its row of the detail (a malformed one is refused); an
 * airport pick-up's guide shows the map of the terminal it starts from; the ride history's
 * booking tab lists a cancelled booking under history. A booking a driver took (played through
 * the driver side's route) offers to call and chat with its driver, and once the ride is done
 * its sign bill's photos and its payment. The booking is made beforehand at the backends'
 * stand-in, as the app's estimate and create-order calls make one.
 */
package com.obtetec.gettaxi.booking;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.CancelFeeFragment;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.adapter.BookingDetailAdapter;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.callcar.CarComingTest;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.chatting.activity.ChatActivity;
import com.obtetec.gettaxi.chatting.utils.ChatPreferences;
import com.obtetec.gettaxi.data.BookingOrderDetail;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.menu.MenuHistory;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayMpaySelectPaymethod;
import com.obtetec.gettaxi.pay.PayScreens;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookingStateTest {

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void bookingBarListsBookingAndOpensItsDetail() throws Exception {
        CallTaxiTest.atTaipei101();
        RuntimeEnvironment.getApplication().getSharedPreferences("PickTeam", 0).edit().putString("home_page_mode", "map").commit();
        MemberLogin.logIn("0912000521");
        int id = book("0912000521", "General", "臺北市中正區北平西路3號");
        // the member, who booked, starts the app again
        GmapMainActivity home = (GmapMainActivity) StartApp.follow(MemberLogin.logIn("0912000521"), null);
        PayScreens.waitFor("booking bar shown", () -> home.layoutBookingAlarm.isShown());
        assertEquals("查看預約\n1", StartApp.screenText(home.layoutBookingAlarm).trim());
        RentLaunchTest.tap(home.layoutBookingAlarm);
        BookingDetail detail = detailOf((BookingMainActivity) StartApp.follow(home, null), id);
        String text = StartApp.screenText(detail.getView());
        assertTrue(text, text.contains("等待派車") && text.contains("臺北市中正區北平西路3號"));
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void cancellingBookingInDetailCancelsIt() throws Exception {
        BookingDetail detail = openDetail("0912000522");
        PayScreens.waitFor("the detail's bottom bar", () -> detail.bookingDetailBottomFragment != null && detail.bookingDetailBottomFragment.getView() != null);
        // the button drops taps within a second of the clock's start, which a device left long ago
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RentLaunchTest.tap(detail.bookingDetailBottomFragment.binding.btnCancel);
        PayScreens.waitFor("the cancel fee page's reasons", () -> detail.cancelFeeFragment != null && detail.cancelFeeFragment.binding.recyclerCancelReasons.getChildCount() > 0);
        CancelFeeFragment fee = detail.cancelFeeFragment;
        assertTrue(StartApp.screenText(fee.getView()), StartApp.screenText(fee.getView()).contains("現在取消不收費"));
        // each of the server's three reasons shows as a row of its own
        PayScreens.waitFor("three reason rows", () -> fee.binding.recyclerCancelReasons.getChildCount() == 3);
        RentLaunchTest.tapRow(fee.binding.recyclerCancelReasons, 1);
        RentLaunchTest.tap(fee.binding.btnCancel);
        PayScreens.waitFor("預約已取消", () -> ShadowDialog.getLatestDialog() != null && PayScreens.dialogText().contains("預約已取消"));
        PayScreens.clickDialogButton("確定");
        PayScreens.waitFor("the booking cancelled by the member", () -> "cancelCsrCust".equals(detail.bookingOrderDetail.getWorkOrderStatus()));
        assertTrue(StartApp.screenText(detail.getView()).contains("已取消"));
    }

    @Test
    public void tipAddedFromDetailRaisesFare() throws Exception {
        BookingDetail detail = openDetail("0912000526");
        PayScreens.waitFor("the detail's bottom bar", () -> detail.bookingDetailBottomFragment != null && detail.bookingDetailBottomFragment.getView() != null);
        assertEquals(View.VISIBLE, detail.bookingDetailBottomFragment.binding.btnAddTip.getVisibility());
        detail.bookingDetailBottomFragment.binding.btnAddTip.performClick();
        androidx.fragment.app.FragmentManager fm = detail.getActivity().getSupportFragmentManager();
        PayScreens.waitFor("the tip page", () -> fm.findFragmentByTag("bookingDetail") instanceof BookingSelectedAlertFragment
                && ((BookingSelectedAlertFragment) fm.findFragmentByTag("bookingDetail")).recycler.getChildCount() > 1);
        BookingSelectedAlertFragment tips = (BookingSelectedAlertFragment) fm.findFragmentByTag("bookingDetail");
        RentLaunchTest.tapRow(tips.recycler, 1, true);
        tips.btnComplete.performClick();
        PayScreens.waitFor("已加價 $100", () -> PayScreens.dialogText().contains("已加價 $100"));
        PayScreens.clickDialogButton("確定");
        // the detail fetches its order every 5 s while the booking list is up
        PayScreens.waitFor("the tip of 100 in the refetched order", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return detail.bookingOrderDetail.getOrderData().getTip() == 100;
        });
        // the fare row the detail lists: 210 for the ride, 100 for the tip
        assertEquals("車資", detail.bookingDetailAdapter.getItem(4).getTitle());
        assertEquals("$310", detail.bookingDetailAdapter.getItem(4).getContent());
    }

    @Test
    public void passengerIdEditedFromDetailRowIsSaved() throws Exception {
        BookingDetail detail = openDetail("0912000523");
        int idRow = detail.bookingDetailAdapter.getItemCount() - 1;
        // scrolled to, as a finger does; the detail polls its order and rebinds its rows, so the row's holder is taken once
        detail.clickableRecyclerView.scrollToPosition(idRow);
        BookingDetailAdapter.VH[] row = new BookingDetailAdapter.VH[1];
        PayScreens.waitFor("the detail's id card row", () -> (row[0] = (BookingDetailAdapter.VH) detail.clickableRecyclerView.findViewHolderForAdapterPosition(idRow)) != null);
        row[0].btnAction.performClick();
        BookingMainActivity main = (BookingMainActivity) detail.getActivity();
        PayScreens.waitFor("the id card page", () -> main.getSupportFragmentManager().findFragmentByTag("editPassengerIdCardFragment") != null);
        EditPassengerIdCardFragment edit = (EditPassengerIdCardFragment) main.getSupportFragmentManager().findFragmentByTag("editPassengerIdCardFragment");
        PayScreens.waitFor("the id card page's view", () -> edit.getView() != null);
        assertTrue(edit.textMsg.getText().toString().contains("居留證"));
        edit.editIdCardNumber.setText("A12345");
        edit.btnComplete.performClick();
        assertTrue(PayScreens.dialogText().contains(main.getString(R.string.booking_id_card_number_error)));
        PayScreens.clickDialogButton(main.getString(R.string.ok));
        edit.editIdCardNumber.setText("a123456789");
        edit.btnComplete.performClick();
        PayScreens.waitFor("the id card number A123456789 stored", () -> "A123456789".equals(detail.bookingOrderDetail.getOrderData().getIdCardNumber()));
        // the detail fetched its order again and lists the number in the row
        assertEquals("A123456789", detail.bookingDetailAdapter.getItem(idRow).getContent());
    }

    @Test
    public void historyTabListsCancelledBooking() throws Exception {
        MemberLogin.logIn("0912000524");
        int id = book("0912000524", "General", "臺北車站");
        // cancelled at the booking server as the detail's cancel does: quote, then confirm
        HttpConnection http = new HttpConnection();
        http.setUrl(TaxiApp.URL_GET_CANCELLATION);
        http.post(new JSONObject().put("wid", "B" + id).toString(), HttpConnection.MEDIA_TYPE_JSON);
        String confirmId = new JSONObject(http.getResponseData()).getString("confirmId");
        http = new HttpConnection();
        http.setUrl(TaxiApp.URL_GET_CANCELLATION);
        http.post(new JSONObject().put("wid", "B" + id).put("confirmId", confirmId).toString(), HttpConnection.MEDIA_TYPE_JSON);

        MenuHistory history = PayScreens.start(MenuHistory.class, new Intent().putExtra("tabIndex", 1));
        PayScreens.waitFor("the booking history list", () -> history.getSupportFragmentManager().findFragmentByTag("bookingState") != null);
        BookingStateList list = (BookingStateList) history.getSupportFragmentManager().findFragmentByTag("bookingState");
        PayScreens.waitFor("the booking in the history", () -> list.bookingStateHistory.bookingStates.size() > 0 && list.bookingStateHistory.clickableRecyclerView.getChildCount() > 0);
        assertEquals(1, list.viewPager.getCurrentItem());
        assertEquals(id, list.bookingStateHistory.bookingStates.get(0).getBookingId());
        RentLaunchTest.tapRow(list.bookingStateHistory.clickableRecyclerView, 0, true);
        PayScreens.waitFor("the history booking's detail", () -> history.getSupportFragmentManager().findFragmentByTag("bookingDetail") != null);
        BookingDetail detail = (BookingDetail) history.getSupportFragmentManager().findFragmentByTag("bookingDetail");
        PayScreens.waitFor("the history detail's view", () -> detail.getView() != null);
        assertTrue(StartApp.screenText(detail.getView()), StartApp.screenText(detail.getView()).contains("已取消"));
    }

    @Test
    public void airportPickupGuideOpensItsTerminalsMap() throws Exception {
        BookingDetail detail = openDetail("0912000525", "AirportPickUp", "桃園國際機場第二航廈", 0);
        BookingDetailAdapter.VH[] row = new BookingDetailAdapter.VH[1];
        PayScreens.waitFor("the airport guide's row", () -> (row[0] = (BookingDetailAdapter.VH) detail.clickableRecyclerView.findViewHolderForAdapterPosition(1)) != null);
        row[0].btnAction.performClick();
        PayScreens.clickDialogButton(detail.getString(R.string.booking_airport_map));
        PayScreens.waitFor("the terminal's map page", () -> detail.getActivity().getSupportFragmentManager().findFragmentByTag("bookingOrderPhoto") != null);
        BookingPhoto photo = (BookingPhoto) detail.getActivity().getSupportFragmentManager().findFragmentByTag("bookingOrderPhoto");
        PayScreens.waitFor("the map page's view", () -> photo.getView() != null);
        assertTrue(photo.getArguments().getString("imgUrl"), photo.getArguments().getString("imgUrl").endsWith("/drawable/ic_terminal2"));
    }

    @Test
    public void bookingADriverTookOffersCallAndChatThenItsSignBillAndPay() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BookingDetail detail = openDetail("0912000527", "General", "臺北市中正區北平西路3號", 2);
        PayScreens.waitFor("the detail's bottom bar with the driver", () -> detail.bookingDetailBottomFragment != null && detail.bookingDetailBottomFragment.getView() != null);
        BookingDetailBottomFragment bottom = detail.bookingDetailBottomFragment;
        BookingOrderDetail.OrderData order = detail.bookingOrderDetail.getOrderData();
        // the taken booking shows its car, and offers to call and to chat with its driver
        assertTrue(StartApp.screenText(bottom.getView()), StartApp.screenText(bottom.getView()).contains(order.getCarId()));
        // the car the taxi works' rule gives at the pickup: its lamp colour follows its number, as a taxi's does
        String lamp = new String[]{"yellow", "green", "blue", "red"}[Integer.parseInt(order.getCarId().substring(4)) % 4];
        assertTrue(StartApp.screenText(bottom.getView()), StartApp.screenText(bottom.getView()).contains(order.getCarId() + " | " + lamp + " | 王大明"));
        assertTrue(bottom.binding.btnCall.isShown() && bottom.binding.btnChatting.isShown());
        bottom.binding.btnCall.performClick();
        PayScreens.waitFor("the call-the-driver dialog", () -> PayScreens.dialogText().contains("撥打司機 " + order.getCarId()));
        PayScreens.clickDialogButton("撥打司機 " + order.getCarId());
        assertEquals("tel:0277" + order.getCarId().substring(4), shadowOf(detail.getActivity()).getNextStartedActivity().getDataString());
        // the chat talks on the topics the driver side reads
        PayScreens.waitFor("the booking chat's topics", () -> ChatPreferences.getPublishTopicWithWid(order.getBookWid()) != null);
        assertEquals("chat/" + order.getBookWid() + "/user.0912000527/mid." + order.getMid(), ChatPreferences.getPublishTopicWithWid(order.getBookWid()).get(0));
        RentLaunchTest.tap(bottom.binding.btnChatting);
        assertEquals(ChatActivity.class.getName(), shadowOf(detail.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // the driver photographs the sign bill at the pickup and ends the ride
        CarComingTest.driver(order.getBookWid(), 5, "https://booking-api.taxi-company.example/signbill/" + order.getBookWid() + ".jpg");
        CarComingTest.driver(order.getBookWid(), 6, "");
        PayScreens.waitFor("the ended ride's eight detail rows", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return detail.bookingDetailAdapter.getItemCount() == 8;
        });
        BookingDetailAdapter.VH[] row = new BookingDetailAdapter.VH[1];
        detail.clickableRecyclerView.scrollToPosition(7);
        PayScreens.waitFor("the detail's sign bill row", () -> (row[0] = (BookingDetailAdapter.VH) detail.clickableRecyclerView.findViewHolderForAdapterPosition(7)) != null);
        row[0].btnAction.performClick();
        androidx.fragment.app.FragmentManager fm = detail.getActivity().getSupportFragmentManager();
        PayScreens.waitFor("the sign bill photos", () -> fm.findFragmentByTag("BookingPhotoList") != null && ((BookingPhotoList) fm.findFragmentByTag("BookingPhotoList")).recyclerPhotoList.getChildCount() > 0);
        BookingPhotoList photos = (BookingPhotoList) fm.findFragmentByTag("BookingPhotoList");
        assertTrue(StartApp.screenText(photos.getView()), StartApp.screenText(photos.getView()).contains("載客中"));
        photos.btnBack.performClick();
        // the fare is paid in the app
        detail.clickableRecyclerView.scrollToPosition(4);
        PayScreens.waitFor("the detail's pay row", () -> (row[0] = (BookingDetailAdapter.VH) detail.clickableRecyclerView.findViewHolderForAdapterPosition(4)) != null);
        assertEquals("付款", row[0].btnAction.getText().toString());
        row[0].btnAction.performClick();
        assertEquals(PayMpaySelectPaymethod.class.getName(), shadowOf(detail.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in, books, opens the list as the home screen's booking bar does and taps the booking. */
    private static BookingDetail openDetail(String phone) throws Exception {
        return openDetail(phone, "General", "臺北市中正區北平西路3號", 0);
    }

    /** The same for a booking of that kind and pickup, which a driver has moved to that state (0: none). */
    private static BookingDetail openDetail(String phone, String type, String origin, int driverState) throws Exception {
        BaseActivity home = MemberLogin.logIn(phone);
        int id = book(phone, type, origin);
        if (driverState > 0) CarComingTest.driver("B" + id, driverState, "");
        Bundle bundle = new Bundle();
        bundle.putString("type", "bookingstatelist");
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        return detailOf((BookingMainActivity) StartApp.follow(home, null), id);
    }

    /** The booking list in progress, which holds the booking first; its row tapped opens the detail. */
    private static BookingDetail detailOf(BookingMainActivity main, int id) throws Exception {
        PayScreens.waitFor("the booking list", () -> main.getSupportFragmentManager().findFragmentByTag("bookingState") != null);
        BookingStateList list = (BookingStateList) main.getSupportFragmentManager().findFragmentByTag("bookingState");
        PayScreens.waitFor("the booking in the list", () -> list.bookingStateProcessing.clickableRecyclerView != null
                && list.bookingStateProcessing.clickableRecyclerView.getChildCount() > 0);
        assertEquals(id, list.bookingStateProcessing.bookingStates.get(0).getBookingId());
        RentLaunchTest.tapRow(list.bookingStateProcessing.clickableRecyclerView, 0, true);
        PayScreens.waitFor("the booking's detail", () -> main.getSupportFragmentManager().findFragmentByTag("bookingDetail") != null);
        BookingDetail detail = (BookingDetail) main.getSupportFragmentManager().findFragmentByTag("bookingDetail");
        PayScreens.waitFor("the detail's view", () -> detail.getView() != null);
        return detail;
    }

    /** Books a ride two days ahead at the booking server, as the app's estimate and create-order calls do. */
    private static int book(String phone, String type, String origin) throws Exception {
        JSONObject estimate = new JSONObject().put("Type", type).put("Phone", phone).put("FareId", "T" + phone)
                .put("DateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 48 * 3600_000L)))
                .put("OnTaxi", new JSONObject().put("Address", origin).put("Lat", 25.047924).put("Lng", 121.517081))
                .put("Midways", new JSONArray())
                .put("OffTaxi", new JSONObject().put("Address", "臺北市信義區信義路五段7號").put("Lat", 25.033964).put("Lng", 121.564468));
        HttpConnection http = new HttpConnection();
        http.setUrl("https://api.booking.example/api/v9.0/estimate");
        http.post(estimate.toString(), HttpConnection.MEDIA_TYPE_JSON);
        http = new HttpConnection();
        http.setUrl("https://booking-api.taxi-company.example/api/v9.0/appcreateorder");
        http.post(new JSONObject().put("FareId", "T" + phone).put("Phone", phone).put("CarTypeId", 1).toString(), HttpConnection.MEDIA_TYPE_JSON);
        return new JSONObject(http.getResponseData()).getInt("Id");
    }
}
