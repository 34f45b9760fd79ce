/*
 * B8 and B9, a member's bookings: the home screen's booking bar opens the list of bookings in
 * progress, a tapped booking opens its detail, and cancelling it there (reason, fee quote,
 * confirm) leaves it cancelled at the booking server. The booking is made beforehand at the
 * backends' stand-in, as the app's estimate and create-order calls make one.
 */
package com.obtetec.gettaxi.booking;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.CancelFeeFragment;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.data.Page;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.net.HttpConnection;
import com.obtetec.gettaxi.pay.PayScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookingStateTest {

    @Test
    public void bookingBarListsBookingAndOpensItsDetail() throws Exception {
        BookingDetail detail = openDetail("0912000521");
        String text = StartApp.screenText(detail.getView());
        assertTrue(text, text.contains("等待派車") && text.contains("臺北市中正區北平西路3號"));
    }

    @Test
    public void cancellingBookingInDetailCancelsIt() throws Exception {
        BookingDetail detail = openDetail("0912000522");
        detail.cancelOrder();
        MemberLogin.await(() -> detail.cancelFeeFragment != null && detail.cancelFeeFragment.reasons.size() > 0);
        CancelFeeFragment fee = detail.cancelFeeFragment;
        assertTrue(StartApp.screenText(fee.getView()), StartApp.screenText(fee.getView()).contains("現在取消不收費"));
        fee.selectedReason = 0;
        fee.cancelOrder();
        MemberLogin.await(() -> ShadowDialog.getLatestDialog() != null && PayScreens.dialogText().contains("預約已取消"));
        PayScreens.clickDialogButton("確定");
        MemberLogin.await(() -> "cancelCsrCust".equals(detail.bookingOrderDetail.getWorkOrderStatus()));
        assertTrue(StartApp.screenText(detail.getView()).contains("已取消"));
    }

    /** Logs in, books, opens the list as the home screen's booking bar does and taps the booking. */
    private static BookingDetail openDetail(String phone) throws Exception {
        BaseActivity home = MemberLogin.logIn(phone);
        int id = book(phone);
        Bundle bundle = new Bundle();
        bundle.putString("type", "bookingstatelist");
        home.changePage(Page.PAGE_BOOKING, bundle, null);
        BookingMainActivity main = (BookingMainActivity) StartApp.follow(home, null);
        MemberLogin.await(() -> main.getSupportFragmentManager().findFragmentByTag("bookingState") != null);
        BookingStateList list = (BookingStateList) main.getSupportFragmentManager().findFragmentByTag("bookingState");
        MemberLogin.await(() -> list.bookingStateProcessing.clickableRecyclerView != null
                && list.bookingStateProcessing.clickableRecyclerView.getChildCount() > 0);
        assertEquals(id, list.bookingStateProcessing.bookingStates.get(0).getBookingId());
        tapRow(list.bookingStateProcessing.clickableRecyclerView, 0);
        MemberLogin.await(() -> main.getSupportFragmentManager().findFragmentByTag("bookingDetail") != null);
        BookingDetail detail = (BookingDetail) main.getSupportFragmentManager().findFragmentByTag("bookingDetail");
        MemberLogin.await(() -> detail.getView() != null);
        return detail;
    }

    /** Taps a row of a list, as a finger does. */
    static void tapRow(ViewGroup list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Books a ride two days ahead at the booking server, as the app's estimate and create-order calls do. */
    private static int book(String phone) throws Exception {
        JSONObject estimate = new JSONObject().put("Type", "General").put("Phone", phone).put("FareId", "T" + phone)
                .put("DateTime", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis() + 48 * 3600_000L)))
                .put("OnTaxi", new JSONObject().put("Address", "臺北市中正區北平西路3號").put("Lat", 25.047924).put("Lng", 121.517081))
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
