/*
 * Bind an e-wallet (PX Pay): the bind screen gets an authorisation link from the wallet's
 * service and opens it; back from it the app asks whether the binding was made. Approval happens
 * in the wallet's own app, which the stand-in never gives, so the member is asked to finish it
 * and no pay token is kept.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayNewPxPayTest {

    @Test
    public void linkOpensAndUnapprovedBindingKeepsNoToken() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayNewPxPay screen = PayScreens.start(PayNewPxPay.class, new Intent());
        screen.btnComplete.performClick();
        // (a permission the screen asks for first is passed over)
        PayScreens.waitFor("binding link", () -> {
            ShadowActivity.IntentForResult next = shadowOf(screen).peekNextStartedActivityForResult();
            if (next != null && !Intent.ACTION_VIEW.equals(next.intent.getAction())) shadowOf(screen).getNextStartedActivityForResult();
            return next != null && Intent.ACTION_VIEW.equals(next.intent.getAction());
        });
        Intent link = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        String token = app.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("PxPayBindingToken", "");
        assertTrue(link.getDataString(), !token.isEmpty() && link.getDataString().contains(token));

        shadowOf(screen).receiveResult(link, Activity.RESULT_CANCELED, null);
        PayScreens.waitFor("binding state", () -> PayScreens.dialogText().contains("請完成全支付綁定"));
        assertEquals("", app.getSharedPreferences("BankSetting", Context.MODE_PRIVATE).getString("PxPayToken", "x"));
    }
}
