/*
 * P6 Pay by scanning the driver's QR code: from the pay hub's QR entry the scanner reads the
 * code (the decoder's result is handed to the screen as the camera's decode handler does); a
 * driver's pay code fills the payment and goes on to the choice of pay method, any other code is
 * refused.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.bean.TmpMpayBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void driversPayCodeGoesOnToPay() {
        TaxiApp app = PayScreens.logIn();
        PayMpayScanQrcode screen = scanner(app);
        screen.handleDecode(new Result("https://pay.example/mpay?xa=ABC-1234&xb=2&xc=D0912000001&xd=250", null, null, BarcodeFormat.QR_CODE), null);
        assertEquals("D0912000001", app.mTmpMpayBean.getQrId());
        assertEquals("250", app.mTmpMpayBean.getAmt());
        assertTrue(screen.isFinishing());
        assertEquals(PayMpaySelectPaymethod.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherCodeIsRefused() {
        TaxiApp app = PayScreens.logIn();
        PayMpayScanQrcode screen = scanner(app);
        screen.handleDecode(new Result("https://shop.example/item/42", null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(PayScreens.dialogText().contains("無法辨識此 QR code"));
        assertFalse(screen.isFinishing());
    }
}
