/*
 * S6 and S5, company signing: the pay hub's signing entry lists the member's company accounts
 * (carpool and prepaid ones change what it offers), and from there an account is opened by the
 * company's tax id, directly or, where the company asks for it, with the employee number.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obtetec.gettaxi.menu.MenuOpenSigningNotTelOpen;
import com.obtetec.gettaxi.menu.MenuPaySigningAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayMpaySigningTest {

    private PayMpaySigning openSigningHub() {
        PayScreens.logIn();
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnSigning.performClick();
        return PayScreens.next(PayMpaySigning.class);
    }

    private MenuPaySigningAuth typeTaxId(String taxId) {
        openSigningHub().btnOpenSigning.performClick();
        MenuPaySigningAuth auth = PayScreens.next(MenuPaySigningAuth.class);
        auth.editCompanyId.setText(taxId);
        auth.btnComplete.performClick();
        return auth;
    }

    @Test
    public void hubListsMembersCarpoolAndPrepaidAccounts() {
        PayMpaySigning signing = openSigningHub();
        PayScreens.waitFor("signing list", () -> signing.selectedSigning != null);
        assertEquals("C24536806P", signing.selectedSigning.getCompanyId());
        assertEquals(1, signing.signingList.size());
        assertEquals(View.VISIBLE, signing.viewCarpoolJoin.getVisibility());
    }

    @Test
    public void accountOpensByTaxId() {
        MenuPaySigningAuth auth = typeTaxId("53212539");
        PayScreens.waitFor("open reply", () -> PayScreens.dialogText().contains("臺中示範設計有限公司"));
        PayScreens.clickDialogButton("確定");
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void companyThatEnrolsByEmployeeNumberAsksForIt() {
        MenuPaySigningAuth auth = typeTaxId("12345675");
        PayScreens.waitFor("employee number screen", () -> shadowOf(auth.getApplication()).peekNextStartedActivity() != null);
        MenuOpenSigningNotTelOpen notTel = PayScreens.next(MenuOpenSigningNotTelOpen.class);
        assertEquals("C12345675", notTel.companyId);
        notTel.editMemberId.setText("E0042");
        notTel.btnComplete.performClick();
        PayScreens.waitFor("open reply", () -> PayScreens.dialogText().contains("高雄示範物流有限公司"));
        PayScreens.clickDialogButton("確定");
        assertEquals(Activity.RESULT_OK, shadowOf(notTel).getResultCode());
    }
}
