/*
 * P12 Reimbursement card: the pay hub's reimbursement entry asks for the member's reimbursement
 * accounts; a member with none is told so, and "more" opens the application page whose address
 * the pay gateway gives.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReimburseActivityTest {

    @Test
    public void memberWithoutReimburseAccountIsSentToApply() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnReimburse.performClick();
        ReimburseActivity reimburse = PayScreens.next(ReimburseActivity.class);
        PayScreens.waitFor("no-account notice", () -> PayScreens.dialogText().contains("尚未申請報帳服務"));
        PayScreens.clickDialogButton("了解詳情");
        Intent page = shadowOf(reimburse).getNextStartedActivity();
        assertEquals(MWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getMemberProfile().getReimburseUrl(), page.getStringExtra("url"));
        assertTrue(page.getStringExtra("url").contains("ui=8"));
    }
}
