/*
 * Decode loop of the pay-by-QR screen (PayMpayScanQrcode): each code read goes to
 * PayMpayScanQrcode.handleDecode.
 */
package com.zijunlin.Zxing.Capture.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.pay.PayMpayScanQrcode;

import java.util.Vector;

public final class MpayScanQrcodeHandler extends ScanDecodeHandler {

    /**
     * Pay screen that takes each decoded code and holds the mask drawn over the preview.
     */
    public final PayMpayScanQrcode activity;

    public MpayScanQrcodeHandler(PayMpayScanQrcode activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
    }

    @Override
    void onDecoded(Result result, Bitmap barcode) {
        // Called on the main thread once scanning has stopped; nothing more is decoded until the
        // screen sends restart_preview.
        activity.handleDecode(result, barcode);
    }

    @Override
    void drawViewfinder() {
        // Only invalidates the mask when both the screen and its mask exist.
        if (activity != null && activity.getMask() != null) {
            activity.getMask().invalidate();
        }
    }
}
