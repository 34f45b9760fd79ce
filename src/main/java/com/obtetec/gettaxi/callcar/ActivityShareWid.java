/*
 * Shares the ride in progress for safe riding: the share link (the configured share URL with
 * "wid" replaced by the work id from the "wid" extra) is shown as text and as a QR code, and the
 * share button hands it to the system share sheet with the configured subject. The message names
 * the driver by the number the other screens show (the car's number of the work), else by the
 * "mid" extra.
 */
package com.obtetec.gettaxi.callcar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obtetec.gettaxi.BaseActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.data.Work;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;

public class ActivityShareWid extends BaseActivity {
    public MtaxiButton btnBack;
    public MtaxiButton btnShare;
    public TextView textShareUrl;
    public ImageView imgShareQr;
    public String wid;
    public String mid;
    public String shareUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_wid);
        findView();
        setListener();
        init();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        btnShare = findViewById(R.id.btn_share);
        textShareUrl = findViewById(R.id.text_share_url);
        imgShareQr = findViewById(R.id.img_share_qr);
    }

    private void setListener() {
        btnBack.setOnClickListener(v -> finish());
        btnShare.setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, app.getDispatchSettings().shareSbuject);
            send.putExtra(Intent.EXTRA_TEXT, app.getString(R.string.share_wid_msg).replace("@mid", mid != null ? mid : "") + "\n" + shareUrl);
            startActivity(Intent.createChooser(send, app.getDispatchSettings().shareSbuject));
        });
    }

    private void init() {
        wid = getIntent().getStringExtra("wid");
        mid = getIntent().getStringExtra("mid");
        Work work = app.getWorkList().get(wid);
        if (work != null && work.getCarInfo() != null && work.getCarInfo().getCarNo5().length() > 0) mid = work.getCarInfo().getCarNo5();
        shareUrl = app.getDispatchSettings().getShareUrl().replace("wid", wid != null ? wid : "");
        textShareUrl.setText(shareUrl);
        // Without a configured share URL there is nothing to share.
        btnShare.setEnabled(app.getDispatchSettings().getShareUrl().length() > 0);
        try {
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(shareUrl, BarcodeFormat.QR_CODE, 250, 250);
            imgShareQr.setImageBitmap(bitmap);
            imgShareQr.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            imgShareQr.setVisibility(View.GONE);
            CrashUtil.logException(e);
        }
    }
}
