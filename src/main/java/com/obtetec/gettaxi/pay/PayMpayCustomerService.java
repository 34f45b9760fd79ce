/*
 * Customer-service menu screen that sends the user to one of two follow-up screens. The
 * driver-refused button replaces the app's shared mTmpMpayBean with a fresh TmpMpayBean before
 * opening PayMpayDriverRefused, so that screen starts without earlier payment data. The
 * paper-signing button opens PayMpayPaperSigning directly on API 33 and above. Below that, it
 * opens the screen only when storage permission is already held and otherwise requests the
 * permission.
 */
package com.obtetec.gettaxi.pay;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.bean.TmpMpayBean;
import com.obtetec.gettaxi.view.MtaxiButton;

public class PayMpayCustomerService extends ModuleActivity {
    public MtaxiButton btnBack;
    public MtaxiButton btnDriverRefused;
    public MtaxiButton btnPrePaySigning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.btn_mpay_customer_service);

        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnDriverRefused = findViewById(R.id.btn_driver_refused);
        btnPrePaySigning = findViewById(R.id.btn_pay_fare_paper_signing_bill);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnDriverRefused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any payment data left in the shared bean from an earlier flow is discarded here.
                app.mTmpMpayBean = new TmpMpayBean();
                Intent intent = new Intent(PayMpayCustomerService.this, PayMpayDriverRefused.class);
                startActivity(intent);
            }
        });

        btnPrePaySigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 33 and later the storage permission check is skipped. On older versions a
                // missing permission only triggers the request, and this tap does not open the
                // screen.
                if (Build.VERSION.SDK_INT >= 33) {
                    Intent intent = new Intent(PayMpayCustomerService.this, PayMpayPaperSigning.class);
                    startActivity(intent);
                }else{
                    if (checkStoragePermission()) {
                        Intent intent = new Intent(PayMpayCustomerService.this, PayMpayPaperSigning.class);
                        startActivity(intent);
                    } else {
                        requestStoragePermission();
                    }
                }
            }
        });
    }

    /**
     * Empty; it is called last in onCreate, after the views and listeners are set up.
     */
    private void init() {
    }
}
