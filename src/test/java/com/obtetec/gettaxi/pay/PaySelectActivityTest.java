/*
 * Choose how to pay: the pay choice screen, opened with the extras the call and booking
 * screens give it for a ride paid by card, lists the ride's pay methods under "personal";
 * tapping cash hands it back as the ride's new pay method. On the call screen the pay row opens
 * it, and the saved card, welfare programme or pregnancy coupon chosen there is the call's.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.data.Address;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.pay.select.PaySelectPersonFragment;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.rent.RentLaunchTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaySelectActivityTest {

    private static PaySelectPersonFragment personal(PaySelectActivity select) {
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof PaySelectPersonFragment) return (PaySelectPersonFragment) f;
        }
        return null;
    }

    @Test
    public void cardChosenOnTheCallScreenGoesWithTheCall() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0900000004");
        PayScreens.saveTestCard();
        assertEquals("現金", call.btnPay.getText().toString());
        call.btnPay.performClick();
        Intent request = shadowOf(call).peekNextStartedActivityForResult().intent;
        PaySelectActivity select = PayScreens.next(PaySelectActivity.class);
        PayScreens.until("the personal tab's card list", () -> personal(select) != null && personal(select).listViewCreditCard.getAdapter() != null);
        assertEquals(1, personal(select).listViewCreditCard.getAdapter().getCount());
        personal(select).listViewCreditCard.performItemClick(null, 0, 0);
        PayScreens.until("the pay choice to close", select::isFinishing);
        PayScreens.returnResult(select, call, request);
        assertEquals("信用卡(1232)", call.btnPay.getText().toString());

        Work work = CallTaxiTest.callTaxi(call);
        assertEquals(1, work.getDispatchInfo().getPayUi());
        assertTrue(work.getDispatchInfo().getCreditCard().getCardNum().endsWith("1232"));
    }

    /** Opens the pay choice from the call screen's pay row and takes its tab of that name. */
    private static PaySelectActivity payChoiceTab(CallCarActivity call, String tabName) {
        PayScreens.until("the pay row laid out", () -> !call.btnPay.isLayoutRequested());
        RentLaunchTest.tap(call.btnPay);
        PaySelectActivity select = PayScreens.next(PaySelectActivity.class);
        PayScreens.until("the pay choice's tabs laid out", () -> select.tabLayout.getTabCount() > 0 && !select.tabLayout.isLayoutRequested());
        for (int i = 0; i < select.tabLayout.getTabCount(); i++) {
            if (tabName.contentEquals(((TextView) select.tabLayout.getTabAt(i).getCustomView()).getText())) RentLaunchTest.tap(select.tabLayout.getTabAt(i).view);
        }
        return select;
    }

    /**
     * At 板橋車站 the 福利 tab lists the area's welfare ride programmes nearest first; the one
     * tapped is the call's, named on the pay row. A pregnancy coupon picked in 折抵 then takes its
     * place, and the call goes out paid by EasyCard.
     */
    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void welfareOrCouponPickedInThePayChoiceIsTheCalls() throws Exception {
        CallCarActivity call = CallTaxiTest.callScreen("0912007301",
                new Address("新北市板橋區縣民大道二段7號", new LatLng(25.0143, 121.4638), "板橋車站", "220", "新北市", "板橋區"));
        assertEquals("現金", call.btnPay.getText().toString());
        PaySelectActivity select = payChoiceTab(call, "福利");
        Intent request = shadowOf(call).getNextStartedActivityForResult().intent;
        RecyclerView welfare = select.findViewById(R.id.recycler_welfare);
        PayScreens.until("the welfare rows", () -> welfare.getChildCount() == 2 && !welfare.isLayoutRequested());
        // New Taipei City Hall is some 250 m from the pickup, Taipei City Hall 10 km
        assertEquals("新北市長照交通接送\n臺北市身障計程車乘車補助\n", StartApp.screenText(welfare));
        RentLaunchTest.tapRow(welfare, 0);
        // the call's condition takes no EasyCard, which the member changes to
        PayScreens.clickDialogButton(select.getString(R.string.change));
        PayScreens.until("the pay choice to close", select::isFinishing);
        PayScreens.returnResult(select, call, request);
        assertEquals("悠遊卡 (實體悠遊卡)(新北市長照交通接送)", call.btnPay.getText().toString());

        PaySelectActivity again = payChoiceTab(call, "折抵");
        // the tapped tab is shown chosen, though the member's pay settings carry no pay groups
        TextView offsetTab = (TextView) again.tabLayout.getTabAt(again.tabLayout.getSelectedTabPosition()).getCustomView();
        assertEquals(again.getColor(R.color.Light_Red), offsetTab.getCurrentTextColor());
        request = shadowOf(call).getNextStartedActivityForResult().intent;
        RecyclerView offsets = again.findViewById(R.id.recycler_offset);
        PayScreens.until("the offset rows", () -> offsets.getChildCount() == 2 && !offsets.isLayoutRequested());
        int taoyuan = StartApp.screenText(offsets.getChildAt(0)).contains("桃園市孕婦乘車券") ? 0 : 1;
        RentLaunchTest.tapRow(offsets, taoyuan);
        PayScreens.clickDialogButton(again.getString(R.string.understand));
        PayScreens.until("the pay choice to close", again::isFinishing);
        PayScreens.returnResult(again, call, request);
        assertNull(call.dispatchInfo.getSelectedWelfare());
        assertEquals("悠遊卡 (實體悠遊卡)", call.btnPay.getText().toString());

        // the call goes out paid by EasyCard, as its search dialog shows
        Work work = CallTaxiTest.callTaxi(call);
        assertEquals("悠遊卡 (實體悠遊卡)", call.dispatchDialog.textPayMethod.getText().toString());
        JSONObject pay = CallTaxiTest.dispatchedWork(work).getJSONObject("pay");
        assertEquals("2", pay.getString("pay_method"));
        assertEquals("taoyuanpregnantcoupon", pay.optString("offset"));
        assertNull(pay.opt("welfare"));
    }

    @Test
    public void cashIsChosenInsteadOfCard() throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        // as BaseActivity.toPaySelect builds it for a ride paid by card so far
        ArrayList<PayMethod> methods = new ArrayList<>();
        methods.add(new PayMethod());
        methods.add(new PayMethod(1, new JSONObject("{\"title\":\"信用卡\",\"ui\":\"1\",\"dynamic_flag_flag\":\"\",\"dynamic_flag\":\"\","
                + "\"dispatch_cond_flag\":\"\",\"dispatch_cond\":\"\",\"fleet_flag\":\"\",\"fleet\":\"\"}")));
        Intent intent = new Intent().putExtra("paymethod", methods).putExtra("selected_paymethod", 1).putExtra("payUi", 1).putExtra("selected_card_id", "")
                .putExtra("selectedPayTabPosition", 0).putExtra("isLockOffset", false).putExtra("isDispatchCallCar", false)
                .putExtra("isPreFare", false).putExtra("isBooking", false).putExtra("isOriginLock", false)
                .putExtra("isDestLock", false).putExtra("isLockUnSelectedTab", false);
        PaySelectActivity select = PayScreens.start(PaySelectActivity.class, intent);
        PaySelectPersonFragment personal = personal(select);
        PayScreens.waitFor("cash row", () -> personal.listViewCash.getAdapter() != null && personal.listViewCash.getAdapter().getCount() == 1);
        personal.listViewCash.performItemClick(null, 0, 0);

        PayScreens.waitFor("choice returned", select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(0, result.getIntExtra("paymethod", -1));
    }
}
