/*
 * Decode loop of the e-bill QR screen (MenuQrcode): each code read goes to
 * MenuQrcode.handleDecode.
 */
package com.zijunlin.Zxing.Capture.decoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.menu.MenuQrcode;

import java.util.Vector;

public final class MenuQrcodeHandler extends ScanDecodeHandler {

    /**
     * Screen that receives each decoded code and owns the scanner mask.
     */
    public final MenuQrcode activity;

    public MenuQrcodeHandler(MenuQrcode activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(decodeFormats, characterSet);
        this.activity = activity;
    }

    @Override
    void onDecoded(Result result, Bitmap barcode) {
        // Runs on the main thread after scanning has stopped; the screen must send restart_preview
        // to scan again.
        activity.handleDecode(result, barcode);
    }

    @Override
    void drawViewfinder() {
        // Skipped when the screen or its mask is missing; otherwise the mask is redrawn.
        if (activity != null && activity.getMask() != null) {
            activity.getMask().invalidate();
        }
    }
}
