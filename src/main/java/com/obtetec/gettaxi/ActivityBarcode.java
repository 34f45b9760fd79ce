/*
 * Shows a single barcode built from values passed in the launching intent, with a caption and a
 * close button. onCreate inflates the layout, then binds the views, wires the close button and
 * finally renders, in that order, because init writes into the views that findView looks up.
 */
package com.obtetec.gettaxi;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;
import com.obtetec.util.JDialog;

public class ActivityBarcode extends ModuleActivity {

    public MtaxiButton btnClose;
    public ImageView imgBarcode;
    public TextView textMsg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);
        findView();
        setListener();
        init();
    }

    private void findView(){
        btnClose = findViewById(R.id.btn_close);
        imgBarcode = findViewById(R.id.img_barcode);
        textMsg = findViewById(R.id.text_barcode_msg);
    }

    private void setListener(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads three extras: "msg" for the caption, "barcode" for the text to encode and "format" as
     * a serialized zxing BarcodeFormat. Without the content or the format there is nothing to
     * draw, so the screen closes at once.
     */
    private void init(){
        String message = getIntent().getStringExtra("msg");
        String content = getIntent().getStringExtra("barcode");
        BarcodeFormat format = (BarcodeFormat) getIntent().getSerializableExtra("format");
        if( content == null || format == null ) finish();
        else {
            textMsg.setText(message);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            try {
                // Encodes a fixed 250 by 250 pixel bitmap. An encoding failure lands in the catch,
                // which logs it and shows a data_error dialog whose OK button closes the screen.
                Bitmap bitmap = barcodeEncoder.encodeBitmap(content,format,250,250);
                Glide.with(this).load(bitmap).into(imgBarcode);
            }catch (Exception e){
                CrashUtil.logException(e);
                JDialog.showDialog(this,null, app.getString(R.string.data_error),-1,
                        new Object[]{app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }});
            }
        }
    }
}
