/*
 * Pay by scanning the driver's QR code: from the pay hub's QR entry the scanner reads the
 * code (the decoder's result is handed to the screen as the camera's decode handler does); a
 * driver's pay code fills the payment and goes on to the choice of pay method, any other code is
 * refused. The scanned fare, paid with the member's saved card, gets a payment from the pay
 * center and is confirmed; the card service refuses to charge a card it never bound.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.menu.MenuPaySetting;
import com.obtetec.gettaxi.menu.MemberLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayMpayScanQrcodeTest {

    private PayMpayScanQrcode scanner(TaxiApp app) {
        PayMpayMainPage hub = PayScreens.start(PayMpayMainPage.class, new Intent());
        hub.btnQrcode.performClick();
        assertEquals(TmpMpayBean.MPAY_METHOD_QR, app.mTmpMpayBean.getMethod());
        // PayMpaySelectPaymethod opens first and, with no QR id yet, opens the scanner
        assertEquals(PayMpaySelectPaymethod.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return PayScreens.start(PayMpayScanQrcode.class, new Intent());
    }

    @Test
    public void driversPayCodeGoesOnToPay() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayMpayScanQrcode screen = scanner(app);
        screen.handleDecode(new Result("https://pay.example/mpay?xa=ABC-1234&xb=2&xc=D0912000001&xd=250", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("D0912000001", app.mTmpMpayBean.getQrId());
        assertEquals("250", app.mTmpMpayBean.getAmt());
        assertTrue(screen.isFinishing());
        assertEquals(PayMpaySelectPaymethod.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherCodeIsRefused() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        PayMpayScanQrcode screen = scanner(app);
        screen.handleDecode(new Result("https://shop.example/item/42", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(PayScreens.dialogText().contains("無法辨識此 QR code"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void scannedFareOnAnUnboundCardIsRefused() throws Exception {
        TaxiApp app = (TaxiApp) MemberLogin.logIn(PayScreens.PHONE).getApplication();
        MenuPaySetting menu = PayScreens.start(MenuPaySetting.class, new Intent());
        menu.btnTest.performClick();
        PayScreens.clickDialogButton("新增可用的信用卡");
        menu.listPersonCard.performItemClick(null, 0, 0);
        PayScreens.next(PayEditCreditCard.class).checkboxDefaultCard.performClick();
        menu.finish();

        scanner(app).handleDecode(new Result("https://pay.example/mpay?xa=ABC-1234&xb=2&xc=D0912000001&xd=250", null, null, BarcodeFormat.QR_CODE), null);
        PayMpaySelectPaymethod choice = PayScreens.next(PayMpaySelectPaymethod.class);
        PayScreens.waitFor("card chosen", () -> choice.btnRequirePrice.isClickable());
        choice.btnRequirePrice.performClick();
        PayScreens.waitFor("payment issued", () -> shadowOf(choice).peekNextStartedActivity() != null);
        assertFalse(app.mTmpMpayBean.getEcid().isEmpty());
        PayMpayConfirmV2 confirm = PayScreens.next(PayMpayConfirmV2.class);
        // the refusal plays the app's failure sound, whose length Robolectric's player must be told
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        confirm.findViewById(R.id.btn_pay_fare).performClick();
        PayScreens.waitFor("the unbound card's refusal", () -> PayScreens.dialogText().contains("此信用卡未綁定"));
        assertFalse(confirm.isFinishing());
    }
}
