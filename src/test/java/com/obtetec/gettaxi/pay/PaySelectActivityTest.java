/*
 * P1 Choose how to pay: the pay choice screen, opened with the extras the call and booking
 * screens give it for a ride paid by card, lists the ride's pay methods under "personal";
 * tapping cash hands it back as the ride's new pay method. On the call screen the pay row opens
 * it, and the saved card chosen there is the call's.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.data.PayMethod;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.pay.select.PaySelectActivity;
import com.obtetec.gettaxi.pay.select.PaySelectPersonFragment;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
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
