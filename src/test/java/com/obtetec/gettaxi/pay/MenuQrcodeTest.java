/*
 * Redeem an e-bill QR code: the scanner opened from the e-bill list reads a company's e-bill
 * code (the decoder's result is handed to the screen as the camera's decode handler does) and
 * redeems it at the signing service, after which the signing records' e-bill tab lists it; a code
 * already redeemed is refused with the service's word. An e-bill link opened on the phone is
 * redeemed on the map home, which then shows the member's e-bill signings with it; the bill
 * taken there, their 立即叫車 opens the call screen, whose call goes out on the company signing.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.StartApp;
import com.obtetec.gettaxi.Signing.EditSigningFragment;
import com.obtetec.gettaxi.Signing.SigningListActivity;
import com.obtetec.gettaxi.Signing.SigningUnusedFragment;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.callcar.CallCarActivity;
import com.obtetec.gettaxi.callcar.CallTaxiTest;
import com.obtetec.gettaxi.menu.MenuQrcode;
import com.obtetec.gettaxi.menu.MenuSigning;
import com.obtetec.gettaxi.menu.MemberLogin;
import com.obtetec.gettaxi.rent.RentLaunchTest;
import com.obtetec.gettaxi.view.MtaxiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuQrcodeTest {

    private MenuQrcode scan(String code) {
        MenuQrcode scanner = PayScreens.start(MenuQrcode.class, new Intent());
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.QR_CODE), null);
        return scanner;
    }

    @Test
    public void eBillRedeemsOnceOnly() throws Exception {
        MemberLogin.logIn(PayScreens.PHONE);
        MenuQrcode scanner = scan("https://ebill.example/ebqr_redeem?id=EB24536806A001");
        PayScreens.waitFor("redeem reply", () -> PayScreens.dialogText().contains("兌換成功"));
        PayScreens.clickDialogButton(scanner.getString(R.string.mpoint_third_pay_check_info));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());

        MenuSigning records = PayScreens.start(MenuSigning.class, new Intent().putExtra("page", "ebqr_redeem"));
        PayScreens.waitFor("e-bill list", () -> records.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof SigningUnusedFragment);
        ArrayList<?> bills = (ArrayList<?>) records.getSupportFragmentManager().findFragmentById(R.id.layout_content).getArguments().getSerializable("unusedList");
        boolean listed = false;
        for (Object bill : bills) listed |= "EB24536806A001".equals(((QRSigningItem) bill).getPpId());
        assertTrue(listed);

        MenuQrcode again = scan("https://ebill.example/ebqr_redeem?id=EB24536806A001");
        PayScreens.waitFor("the redeemed code's refusal", () -> PayScreens.dialogText().contains("已兌換"));
        assertTrue(again.isFinishing() || shadowOf(again).getResultCode() != Activity.RESULT_OK);
    }

    @Test
    @Config(qualifiers = "+w360dp-h640dp")
    public void eBillLinkIsRedeemedOnTheMapHomeAndListed() throws Exception {
        CallTaxiTest.atTaipei101();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PickTeam", 0).edit().putString("phone", "0912000811").putString("password", "pw0912000811")
                .putString("home_page_mode", "map").commit();
        android.app.Activity shown = StartApp.openLink(null, "page=ebqr_redeem&id=EB53212539B001");
        // the map home redeems the e-bill and a second later opens the list the service names
        for (long until = System.currentTimeMillis() + 20000; !(shown instanceof SigningListActivity) && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            shown = StartApp.follow(shown, null);
        }
        assertTrue(String.valueOf(shown), shown instanceof SigningListActivity);
        SigningListActivity list = (SigningListActivity) shown;
        assertTrue(list.isEbqrRedeem);
        PayScreens.waitFor("the e-bill list from the link", () -> list.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof SigningUnusedFragment);
        ArrayList<?> bills = (ArrayList<?>) list.getSupportFragmentManager().findFragmentById(R.id.layout_content).getArguments().getSerializable("unusedList");
        assertEquals(1, bills.size());
        assertEquals("EB53212539B001", ((QRSigningItem) bills.get(0)).getPpId());
        SigningUnusedFragment eBills = (SigningUnusedFragment) list.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        // the list lays out the redeemed bill's row on the screen
        PayScreens.until("the e-bill list laid out", () -> !eBills.listSigning.isLayoutRequested());
        assertEquals(1, eBills.listSigning.getChildCount());
        View row = eBills.listSigning.getChildAt(0);
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        assertTrue(StartApp.screenText(row), StartApp.screenText(row).contains("EB53212539B001"));
        assertEquals("預付叫車\n", StartApp.screenText(eBills.btnCallPrePayTaxi));
        // a tap in the middle of the bill's row opens its signing page, whose 完成 makes it the call's signing
        RentLaunchTest.tapRow(eBills.listSigning, 0);
        PayScreens.waitFor("the bill's signing page", () -> list.getSupportFragmentManager().findFragmentByTag("editSigningFragment") instanceof EditSigningFragment
                && ((EditSigningFragment) list.getSupportFragmentManager().findFragmentByTag("editSigningFragment")).selectedSigning != null);
        EditSigningFragment signing = (EditSigningFragment) list.getSupportFragmentManager().findFragmentByTag("editSigningFragment");
        PayScreens.until("完成 laid out", () -> signing.btnComplete.isShown() && !signing.btnComplete.isLayoutRequested());
        RentLaunchTest.tap(signing.btnComplete);
        PayScreens.until("the e-bill list back", () -> list.getSupportFragmentManager().findFragmentByTag("editSigningFragment") == null && !eBills.btnCallTaxi.isLayoutRequested());
        RentLaunchTest.tap(eBills.btnCallTaxi);
        PayScreens.waitFor("call screen", () -> shadowOf(list).peekNextStartedActivity() != null);
        CallCarActivity call = PayScreens.next(CallCarActivity.class);
        PayScreens.until("the call screen's conditions", () -> call.dispatchInfo.getLastGetConditionTime("1") > 0 && !MtaxiActivity.isWidListGetRunnung);
        // the pay row names the company signing; the call goes out on it
        assertEquals("企業簽單", call.btnPay.getText().toString());
        assertEquals("4", ReimburseActivityTest.storedPayMethod(call));
    }
}
