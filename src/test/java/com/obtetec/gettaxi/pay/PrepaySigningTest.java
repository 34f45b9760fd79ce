/*
 * S7 Prepaid company balance: the signing hub's top-up entry opens the top-up screen on the
 * member's prepaid company account and shows what is left on it at the prepaid service.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.obtetec.gettaxi.mPoint.ActivityPointAdd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PrepaySigningTest {

    @Test
    public void topUpScreenShowsCompanyPrepaidBalance() {
        PayScreens.logIn();
        PayMpaySigning signing = PayScreens.start(PayMpaySigning.class, new Intent());
        PayScreens.waitFor("prepaid account", () -> signing.selectedSigning != null);
        signing.btnPointAdd.performClick();
        ActivityPointAdd topUp = PayScreens.next(ActivityPointAdd.class);
        assertEquals("2", topUp.getIntent().getStringExtra("mode"));
        PayScreens.waitFor("balance", () -> topUp.textBalance.getText().toString().equals("可用餘額 2000 元"));
    }
}
