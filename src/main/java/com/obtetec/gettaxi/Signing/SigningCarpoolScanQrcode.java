/*
 * Scans a fellow rider's carpool QR code with the served ZXing scanner view and returns its text
 * as "qrcode" with RESULT_OK (EditSigningFragment reads the rider's phone from it). Back closes
 * without a result.
 */
package com.obtetec.gettaxi.Signing;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.view.MtaxiButton;

import java.util.List;

public class SigningCarpoolScanQrcode extends ModuleActivity {

    public MtaxiButton btnBack;
    /**
     * Shows the camera preview and decodes barcodes from it; its preview follows this activity's
     * resume and pause.
     */
    public DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing_carpool_scan_qrcode);
        btnBack = findViewById(R.id.btn_back);
        barcodeView = findViewById(R.id.barcode_view);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The hint shown over the camera preview.
        barcodeView.setStatusText(app.getString(R.string.esigning_bill_carpool_scan_hint));
        // decodeSingle reports only the first barcode decoded and then stops decoding, so at most
        // one result is handed back.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Only a result that carries text is returned; the caller reads the rider's phone
                // from that text.
                if (result != null && result.getText() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("qrcode", result.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the camera preview each time the screen comes to the front; it must be paired
        // with pause below.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not in front, so other apps and screens can use
        // it.
        barcodeView.pause();
    }
}
