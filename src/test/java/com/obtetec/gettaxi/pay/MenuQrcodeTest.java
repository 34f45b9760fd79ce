/*
 * S4 Redeem an e-bill QR code: the scanner opened from the e-bill list reads a company's e-bill
 * code (the decoder's result is handed to the screen as the camera's decode handler does) and
 * redeems it at the signing service, after which the signing records' e-bill tab lists it; a code
 * already redeemed is refused with the service's word.
 */
package com.obtetec.gettaxi.pay;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.Signing.SigningUnusedFragment;
import com.obtetec.gettaxi.bean.QRSigningItem;
import com.obtetec.gettaxi.menu.MenuQrcode;
import com.obtetec.gettaxi.menu.MenuSigning;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void eBillRedeemsOnceOnly() {
        PayScreens.logIn();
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
        PayScreens.waitFor("refusal", () -> PayScreens.dialogText().contains("已兌換"));
        assertTrue(again.isFinishing() || shadowOf(again).getResultCode() != Activity.RESULT_OK);
    }
}
