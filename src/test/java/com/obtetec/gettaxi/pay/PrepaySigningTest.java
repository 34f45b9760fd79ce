/*
 * S7 Prepaid company balance: the signing hub's top-up entry opens the top-up screen on the
 * member's prepaid company account and shows what is left on it at the prepaid service; a top-up
 * goes on to its payment, made to the prepaid accounts' pay account.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.mPoint.ActivityPointAdd;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrepaySigningTest {

    @Test
    public void topUpGoesOnToItsPayment() throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        PayMpaySigning signing = PayScreens.start(PayMpaySigning.class, new Intent());
        PayScreens.waitFor("prepaid account", () -> signing.selectedSigning != null);
        signing.btnPointAdd.performClick();
        ActivityPointAdd topUp = PayScreens.next(ActivityPointAdd.class);
        PayScreens.waitFor("balance", () -> topUp.textBalance.getText().toString().equals("可用餘額 2000 元"));
        assertEquals("2", topUp.getIntent().getStringExtra("mode"));
        topUp.editPrice.setText("500");
        topUp.btnDefaultThirdPay.performClick();
        PayScreens.next(PayMpayMainPage.class);
        PayMpaySelectPaymethod payment = PayScreens.next(PayMpaySelectPaymethod.class);
        TaxiApp app = (TaxiApp) payment.getApplication();
        assertEquals("EBL-0001", app.mTmpMpayBean.getSid());
        assertEquals("500", app.mTmpMpayBean.getAmt());
        assertEquals("C24536806P", app.mTmpMpayBean.getPpeComid());
        assertEquals("預付加值", payment.textSid.getText().toString());
    }
}
