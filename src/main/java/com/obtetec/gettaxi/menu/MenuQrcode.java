/*
 * Runs a camera QR scanner screen and acts on each decoded code. The SurfaceHolder callback and
 * onResume open the camera and create a MenuQrcodeHandler, and onPause stops the handler and
 * closes the camera driver. handleDecode beeps, vibrates and sorts the text. Web links are opened
 * in a browser, turned into an e-bill redemption, or given pin and pid parameters. Other text has
 * its query parameters copied into app.mTmpPayBean. The pay fields and the redemption dialogs both
 * end by closing this activity.
 */
package com.obtetec.gettaxi.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.asynctask.DoEBillRedeem;
import com.obtetec.util.JDialog;
import com.zijunlin.Zxing.Capture.camera.CameraManager;
import com.zijunlin.Zxing.Capture.decoding.InactivityTimer;
import com.zijunlin.Zxing.Capture.decoding.MenuQrcodeHandler;
import com.zijunlin.Zxing.Capture.view.QrcodeScannerMask;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class MenuQrcode extends ModuleActivity {

    public TaxiApp app;
    public Button btnBack;

    /**
     * hasSurface tracks whether the preview surface exists, so the camera is opened either in
     * onResume or in surfaceCreated, whichever comes second.
     */
    public boolean playBeep, vibrate, hasSurface;
    public MediaPlayer mediaPlayer;
    public Vector<BarcodeFormat> decodeFormats;
    public String characterSet;
    public InactivityTimer inactivityTimer;
    public SurfaceView surfaceView;
    public QrcodeScannerMask mask;
    public SurfaceHolder surfaceHolder;
    /**
     * Null until initCamera opens the driver, and reset to null in onPause.
     */
    public MenuQrcodeHandler handler;
    public String pin;
    /**
     * Reassigned on every decode: true when the scanned text matches the http/https URL pattern in
     * handleDecode.
     */
    public boolean isMatch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_qrcode);

        findView();
        // findView must run before init, since init reads surfaceView to register the surface
        // callback.
        init();
        setListener();
    }

    private void init() {
        app = (TaxiApp)getApplicationContext();

        Intent it = getIntent();

        // The optional pin is appended later to check-in links.
        if(it.hasExtra("pin")) {
            pin = it.getStringExtra("pin");
        }

        // A missing mTmpMpayBean schedules the activity to close. finish() does not return, so the
        // rest of init still runs.
        if(null == app.mTmpMpayBean)
            finish();

        inactivityTimer = new InactivityTimer(this);

        // CameraManager is initialised here, before any surface callback or onResume can call
        // CameraManager.get().
        CameraManager.init(this);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new surfaceHolderCallBack());
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);

        surfaceView = findViewById(R.id.surface);
        mask = findViewById(R.id.mask);
    }

    private void setListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if(null == app.mTmpMpayBean)
            finish();

        // On the first resume the surface usually does not exist yet, so surfaceCreated opens the
        // camera. On later resumes the surface still exists and is opened here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        }

        // These are cleared after initCamera, so they only reach handlers created later, for
        // example from surfaceCreated.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager)getSystemService(MenuQrcode.this.AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
        // Vibration is re-enabled on every resume regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped and dropped before the driver closes, so the next
            // initCamera builds a new one.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the driver fails to open, the IOException or RuntimeException is swallowed and
            // handler stays null, so nothing is decoded until a later open succeeds.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Only one handler exists per open camera session.
        if (handler == null) {
            handler = new MenuQrcodeHandler(MenuQrcode.this, decodeFormats, characterSet);
        }
    }

    private class surfaceHolderCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            hasSurface = true;
            initCamera(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            hasSurface = false;
        }
    }

    /**
     * The URL branches are tested in order, and the first match wins. Text that is not a URL is
     * parsed as pay parameters only when scanType is not 1. Otherwise nothing happens and the
     * activity stays open.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();

        String strResult = result.getText().toString().trim();

        isMatch = Pattern.compile("^(https?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]").matcher(strResult).matches();
        if(isMatch) {
            if(strResult.indexOf("cid=") != -1) {
                strResult = strResult.replaceAll("cid=", "");
            } else if(strResult.contains("check-in")) {
                Uri uri = Uri.parse(strResult);
                // The pin from the intent and the app type string are appended as the pin and pid
                // query parameters before the link is opened.
                strResult = uri.buildUpon().appendQueryParameter("pin", pin)
                        .appendQueryParameter("pid", app.getString(R.string.appTypeNew)).build().toString();
            } else if(strResult.contains("ebqr_redeem") && strResult.contains("id=")) {
                String[] strQr = strResult.split("id=");
                if(strQr.length == 2) {
                    this.redeemEBill(strQr[1]);
                }
                return;
            }

            // 開啟網址
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strResult));
            startActivity(intent);
            finish();
            return;
        }

        if(!isMatch && app.mTmpPayBean.scanType != 1) {
            // 取出payBean QRCode資料
            try {
                // The raw text is stored, and the four parsed fields are cleared, so values from
                // an earlier scan never survive.
                app.mTmpPayBean.QRCode = strResult;
                app.mTmpPayBean.target = null;
                app.mTmpPayBean.shopId = null;
                app.mTmpPayBean.salesId = null;
                app.mTmpPayBean.productId = null;

                // 1. 取出問號後面的參數資料
                String[] arHost = strResult.split("\\?");
                // Text without '?' makes this index throw. The empty catch then leaves QRCode set
                // and the other fields null, and the activity still finishes.
                String strParam = arHost[1];

                // 2. 取出參數並分割
                String[] arParam = strParam.split("\\&");
                for (int i = 0; i < arParam.length; i++) {
                    // Matching uses contains, so the checks run in order t, s, p, a. For example,
                    // "at=3" contains "t=" and is stored as target. The value is whatever follows
                    // the first '='.
                    if(arParam[i].contains("t=")) {
                        String[] arParamP = arParam[i].split("=");
                        app.mTmpPayBean.target = arParamP[1];
                    } else
                    if(arParam[i].contains("s=")) {
                        String[] arParamP = arParam[i].split("=");
                        app.mTmpPayBean.shopId = arParamP[1];
                    } else
                    if(arParam[i].contains("p=")) {
                        String[] arParamP = arParam[i].split("=");
                        app.mTmpPayBean.productId = arParamP[1];
                    } else
                    if(arParam[i].contains("a=")) {
                        String[] arParamP = arParam[i].split("=");
                        app.mTmpPayBean.salesId = arParamP[1];
                    }
                }
            } catch (Exception e) {}

            finish();
        }
    }

    public final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds the player after each beep so the next start() plays from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public void initBeepSound() {
        // The player is built only once, and only when beeping is allowed. If loading R.raw.beep
        // fails, mediaPlayer is set back to null and later scans stay silent.
        if (playBeep && mediaPlayer == null) {
            // Routes the hardware volume keys to the music stream that the beep plays on.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }
    public void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator)getSystemService(MenuQrcode.this.VIBRATOR_SERVICE);
            // Vibrates for 200 ms on each decode while vibrate is true.
            vibrator.vibrate(200);
        }
    }

    public QrcodeScannerMask getMask() {
        return mask;
    }

    /**
     * Null between onPause and the next successful initCamera.
     */
    public MenuQrcodeHandler getHandler() {
        return handler;
    }

    /**
     * Sends the scanned id to DoEBillRedeem on a new single-thread executor. Calling shutdown
     * right after submitting lets the task finish and then frees the thread. The callback shows
     * one of three dialogs: success, which returns RESULT_OK; the server's own message; or a data
     * error for a null response. Every dialog button finishes the activity.
     */
    public final void redeemEBill(String strReq) {
        DoEBillRedeem mEBillRedeemTask = new DoEBillRedeem(app, new OnTaskCompleted<DoEBillRedeem.Response>() {
            @Override
            public void onTaskCompleted(DoEBillRedeem.Response rev) {
                if(rev != null) {
                    if (rev.isSuccess()) {
                        JDialog.showDialog(MenuQrcode.this, app.getString(R.string.note),
                                app.getString(R.string.esigning_bill_select_signing_getebill_edit_success),
                                -1,
                                new Object[]{app.getString(R.string.mpoint_third_pay_check_info), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                MenuQrcode.this.setResult(RESULT_OK);
                                                MenuQrcode.this.finish();
                                                dialog.dismiss();
                                            }
                                        }
                                });
                    } else {
                        JDialog.showDialog(MenuQrcode.this, app.getString(R.string.note), rev.getMessage(),
                                -1,
                                new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                MenuQrcode.this.finish();
                                                dialog.dismiss();
                                            }
                                        }
                                });
                    }
                }
                else {
                    JDialog.showDialog(MenuQrcode.this, app.getString(R.string.data_error), "",
                            -1,
                            new Object[]{app.getString(R.string.understand), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            MenuQrcode.this.finish();
                                            dialog.dismiss();
                                        }
                                    }
                            });
                }
            }
        });
        ExecutorService executor = Executors.newSingleThreadExecutor();
        mEBillRedeemTask.executeOnExecutor(executor, mEBillRedeemTask.new Request(strReq));
        executor.shutdown();
    }
}
