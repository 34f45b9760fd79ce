/*
 * Company signing: the pay hub's signing entry lists the member's company accounts
 * (carpool and prepaid ones change what it offers), and from there an account is opened by the
 * company's tax id, directly or, where the company asks for it, with the employee number. The
 * hub's records entry lists the usable accounts; an open-signing link opens the linked company's
 * account as the app starts. On the hub's car-pool page a member with two carpool accounts
 * switches between them.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.Signing.SelectSigning;
import com.obtetec.gettaxi.callcar.GmapMainActivity;
import com.obtetec.gettaxi.menu.MenuOpenSigningNotTelOpen;
import com.obtetec.gettaxi.menu.MenuPaySigningAuth;
import com.obtetec.gettaxi.menu.MenuSigning;
import com.obtetec.gettaxi.menu.MenuSigningUsable;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.obtetec.gettaxi.rent.RentLaunchTest.tap;
import static com.obtetec.gettaxi.rent.RentLaunchTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the company-signing screens under Robolectric: each test logs a member in through
 * MemberLogin, opens the pay hub and takes the activities it starts with PayScreens.next or
 * StartApp.follow, then checks what the signing screens show or return. openSigningHub is the
 * shared entry, and typeTaxId builds on it by opening the tax-id screen and submitting a number.
 * Service replies are awaited as dialog text, and every result code checked here is read only
 * after that dialog's 確定 has been clicked. The link test instead seeds the stored login and lets
 * the app's own start-up reach the auth screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PayMpaySigningTest {

    /**
     * Logs the given phone in and returns the signing screen that the hub's signing button starts;
     * PayScreens.next takes the activity the click started, so the click must come first.
     */
    private PayMpaySigning openSigningHub(String phone) throws Exception {
        MemberLogin.logIn(phone);
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnSigning.performClick();
        return PayScreens.next(PayMpaySigning.class);
    }

    /**
     * Opens the tax-id screen from the signing hub, types the number and submits it; the reply
     * comes later, so callers wait on dialog text rather than on the returned screen.
     */
    private MenuPaySigningAuth typeTaxId(String phone, String taxId) throws Exception {
        openSigningHub(phone).btnOpenSigning.performClick();
        MenuPaySigningAuth auth = PayScreens.next(MenuPaySigningAuth.class);
        auth.editCompanyId.setText(taxId);
        auth.btnComplete.performClick();
        return auth;
    }

    @Test
    public void hubListsMembersCarpoolAndPrepaidAccounts() throws Exception {
        PayMpaySigning signing = openSigningHub(PayScreens.PHONE);
        // selectedSigning is set only once the hub's list has loaded, so this wait is what makes
        // signingList safe to read below.
        PayScreens.waitFor("signing list", () -> signing.selectedSigning != null);
        assertEquals("C24536806P", signing.selectedSigning.getCompanyId());
        assertEquals(2, signing.signingList.size());
        assertEquals(View.VISIBLE, signing.viewCarpoolJoin.getVisibility());

        signing.btnSigningRecord.performClick();
        MenuSigning records = PayScreens.next(MenuSigning.class);
        // The records screen puts its content fragment in later; the wait needs both the fragment
        // type and a non-null adapter, since the count below reads the adapter.
        PayScreens.waitFor("usable accounts", () -> records.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof MenuSigningUsable
                && ((MenuSigningUsable) records.getSupportFragmentManager().findFragmentById(R.id.layout_content)).adapter != null);
        // For the same member the records list holds 3 usable accounts while the hub's signingList
        // held 2.
        assertEquals(3, ((MenuSigningUsable) records.getSupportFragmentManager().findFragmentById(R.id.layout_content)).adapter.getCount());
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void carpoolPageSwitchesToTheOtherCarpoolAccount() throws Exception {
        // The returned home screen is used directly, so the hub and signing pages are reached by
        // real taps that StartApp.follow resolves; the 360 by 640 dp qualifier gives views real
        // sizes for tap to hit.
        GmapMainActivity home = (GmapMainActivity) MemberLogin.logIn(PayScreens.PHONE);
        tap(home.btnPay);
        PayMpayMainPage hub = (PayMpayMainPage) StartApp.follow(home, null);
        tap(hub.btnSigning);
        PayMpaySigning signing = (PayMpaySigning) StartApp.follow(hub, null);
        // tap needs the button shown and laid out with a width, so the wait checks both.
        PayScreens.until("加入共乘", () -> signing.btnCarpoolJoin.isShown() && signing.btnCarpoolJoin.getWidth() > 0);
        tap(signing.btnCarpoolJoin);
        EditSigningFragment carpool = (EditSigningFragment) signing.getSupportFragmentManager().findFragmentByTag("editSigningFragment");
        PayScreens.until("the carpool page's signing", () -> carpool.selectedSigning != null && carpool.btnSigning.getWidth() > 0);
        tap(carpool.btnSigning);
        SelectSigning select = (SelectSigning) signing.getSupportFragmentManager().findFragmentByTag("select_signing");
        assertTrue("no signing picker", select != null);
        // The picker's rows are read below by index, so the wait needs exactly two children and no
        // pending layout.
        PayScreens.until("the picker's rows", () -> select.listSigning.getChildCount() == 2 && !select.listSigning.isLayoutRequested());
        // one row per carpool account; the page is on the first, so the other is the new company's
        assertEquals("C24536806", carpool.selectedSigning.getCompanyId());
        // other stays -1 until a row names the new company; the assertion after the loop rejects
        // -1, so tapRow never gets a missing index.
        int other = -1;
        String names = "";
        for (int i = 0; i < 2; i++) {
            View row = select.listSigning.getChildAt(i);
            assertTrue("row " + i + " is not shown with a size", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
            names += StartApp.screenText(row);
            if (StartApp.screenText(row).contains("新北示範交通股份有限公司")) other = i;
            // each row shows its own account's number; only the page's account (C24536806) carries the selected mark
            String text = StartApp.screenText(row), no = other == i ? "C22798803" : "C24536806";
            assertTrue(text, text.contains("簽單編號 " + no));
            View mark = row.findViewById(R.id.img_selected);
            assertEquals(text, other != i, mark.isShown() && mark.getHeight() > 0);
        }
        // names gathers both rows' text so a failure message shows what the picker listed.
        assertTrue(names, names.contains("台北示範科技股份有限公司") && other >= 0);
        tapRow(select.listSigning, other);
        // Tapping the other row moves the carpool page from C24536806 to C22798803 and renames its
        // signing button.
        assertEquals("C22798803", carpool.selectedSigning.getCompanyId());
        assertTrue(carpool.btnSigning.getText().toString(), carpool.btnSigning.getText().toString().contains("新北示範交通股份有限公司"));
    }

    @Test
    public void openSigningLinkOpensTheLinkedAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the "PickTeam" preferences with a phone and password so the start opened by the
        // link has stored credentials.
        app.getSharedPreferences("PickTeam", 0).edit().putString("phone", "0912000810").putString("password", "pw0912000810").commit();
        Activity shown = StartApp.openLink(null, "page=open_signing&ppecomid=C53212539");
        // Follows each started screen until the auth screen appears or 15 seconds pass; the
        // assertion after reports the screen actually reached.
        for (long until = System.currentTimeMillis() + 15000; !(shown instanceof MenuPaySigningAuth) && System.currentTimeMillis() < until; ) {
            shown = StartApp.follow(shown, null);
        }
        assertTrue(String.valueOf(shown), shown instanceof MenuPaySigningAuth);
        MenuPaySigningAuth auth = (MenuPaySigningAuth) shown;
        PayScreens.waitFor("the first company's open reply", () -> PayScreens.dialogText().contains("臺中示範設計有限公司 企業簽單開通成功"));
        PayScreens.clickDialogButton("確定");
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
    }

    @Test
    public void accountOpensByTaxId() throws Exception {
        // Tax id 53212539 reaches the same company as the link's C53212539 in the test above.
        MenuPaySigningAuth auth = typeTaxId(PayScreens.PHONE, "53212539");
        PayScreens.waitFor("the second company's open reply", () -> PayScreens.dialogText().contains("臺中示範設計有限公司"));
        PayScreens.clickDialogButton("確定");
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void companyThatEnrolsByEmployeeNumberAsksForIt() throws Exception {
        // This tax id does not open directly: the auth screen starts the employee-number screen,
        // whose companyId is the tax id with a C prefix.
        MenuPaySigningAuth auth = typeTaxId(PayScreens.PHONE, "12345675");
        PayScreens.waitFor("employee number screen", () -> shadowOf(auth.getApplication()).peekNextStartedActivity() != null);
        MenuOpenSigningNotTelOpen notTel = PayScreens.next(MenuOpenSigningNotTelOpen.class);
        assertEquals("C12345675", notTel.companyId);
        notTel.editMemberId.setText("E0042");
        notTel.btnComplete.performClick();
        PayScreens.waitFor("the third company's open reply", () -> PayScreens.dialogText().contains("高雄示範物流有限公司"));
        PayScreens.clickDialogButton("確定");
        assertEquals(Activity.RESULT_OK, shadowOf(notTel).getResultCode());
    }

    @Test
    public void employeeNumberOpenThatIsRefusedKeepsTheScreenOpen() throws Exception {
        // Both rounds use the same phone and employee number; only round 1 checks the result,
        // expecting RESULT_CANCELED with the screen left open.
        for (int round = 0; round < 2; round++) {
            // a number no other case opens with: the first round opens the account, the second is refused as already opened
            MenuPaySigningAuth auth = typeTaxId("0912000852", "12345675");
            PayScreens.waitFor("employee number screen", () -> shadowOf(auth.getApplication()).peekNextStartedActivity() != null);
            MenuOpenSigningNotTelOpen notTel = PayScreens.next(MenuOpenSigningNotTelOpen.class);
            notTel.editMemberId.setText("E0042");
            notTel.btnComplete.performClick();
            String reply = round == 0 ? "高雄示範物流有限公司 企業簽單開通成功" : "高雄示範物流有限公司 企業簽單已開通過";
            PayScreens.waitFor("the open reply", () -> PayScreens.dialogText().contains(reply));
            PayScreens.clickDialogButton("確定");
            if (round == 1) {
                assertEquals(Activity.RESULT_CANCELED, shadowOf(notTel).getResultCode());
                assertFalse(notTel.isFinishing());
            }
        }
    }
}
