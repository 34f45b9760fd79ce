/*
 * Reimbursement card: the pay hub's reimbursement entry asks for the member's reimbursement
 * accounts; a member with none is told so, and "more" opens the application page whose address
 * the pay gateway gives; its 立即叫車 opens the call screen, whose call goes out on reimbursement.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.util.JDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReimburseActivityTest {

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void memberWithoutReimburseAccountIsSentToApply() throws Exception {
        CallTaxiTest.atTaipei101();
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        RentLaunchTest.tap(hub.btnReimburse);
        ReimburseActivity reimburse = PayScreens.next(ReimburseActivity.class);
        PayScreens.waitFor("no-account notice", () -> PayScreens.dialogText().contains("尚未申請報帳服務"));
        PayScreens.clickDialogButton("了解詳情");
        Intent page = shadowOf(reimburse).getNextStartedActivity();
        assertEquals(MWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getMemberProfile().getReimburseUrl(), page.getStringExtra("url"));
        assertTrue(page.getStringExtra("url").contains("ui=8"));
        // the application button opens the address now kept, and leaves no spinner over the screen
        RentLaunchTest.tap(reimburse.btnUrl);
        assertEquals(page.getStringExtra("url"), shadowOf(reimburse).getNextStartedActivity().getStringExtra("url"));
        assertFalse(JDialog.loading != null && JDialog.loading.isShowing());
        assertEquals("預付叫車\n", StartApp.screenText(reimburse.btnCallPrePayTaxi));
        RentLaunchTest.tap(reimburse.btnCallTaxi);
        PayScreens.waitFor("call screen", () -> shadowOf(reimburse).peekNextStartedActivity() != null);
        CallCarActivity call = PayScreens.next(CallCarActivity.class);
        PayScreens.until("the call screen's conditions", () -> call.dispatchInfo.getLastGetConditionTime("1") > 0 && !MtaxiActivity.isWidListGetRunnung);
        // the call goes out on reimbursement, as its pay row shows
        assertNotEquals("現金", call.btnPay.getText().toString());
        assertEquals("8", storedPayMethod(call));
    }

    /** Makes the call screen's call and gives the pay method the dispatch server stored for it. */
    static String storedPayMethod(CallCarActivity call) throws Exception {
        ShadowChoreographer.setPaused(true);
        return CallTaxiTest.dispatchedWork(CallTaxiTest.callTaxi(call)).getJSONObject("pay").getString("pay_method");
    }
}
