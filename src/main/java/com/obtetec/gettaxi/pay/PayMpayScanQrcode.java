/*
 * Runs a camera QR scanner for a payment flow. onResume opens the camera once the preview surface
 * exists and creates an MpayScanQrcodeHandler, and onPause stops that handler and closes the
 * camera, so each resume starts a fresh decode session. Decoded text comes back through
 * handleDecode, which beeps and vibrates, then copies the query parameters of the scanned URI into
 * the shared app.mTmpMpayBean. After that it opens a web page, moves on to PayMpaySelectPaymethod,
 * or shows an error dialog whose button restarts the preview. The activity finishes whenever
 * app.mTmpMpayBean is null, because every scan result is written into it.
 */
package com.obtetec.gettaxi.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.obtetec.gettaxi.MWebView;
import com.obtetec.gettaxi.ModuleActivity;
import com.obtetec.gettaxi.R;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.util.JDialog;
import com.zijunlin.Zxing.Capture.camera.CameraManager;
import com.zijunlin.Zxing.Capture.decoding.InactivityTimer;
import com.zijunlin.Zxing.Capture.decoding.MpayScanQrcodeHandler;
import com.zijunlin.Zxing.Capture.view.QrcodeScannerMask;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class PayMpayScanQrcode extends ModuleActivity {

    public Button btnBack;
    public QrcodeScannerMask mask;
    public InactivityTimer inactivityTimer; // 掃描過程中的畫面停留計時器
    public MediaPlayer mediaPlayer; // 播放提示音
    public boolean playBeep; // 播放聲音
    public boolean vibrate; // 震動

    public SurfaceView surfaceView; // 掃描區域
    public SurfaceHolder surfaceHolder;
    public Vector<BarcodeFormat> decodeFormats; // 掃描支援格式
    public String characterSet; // 字符編碼
    /**
     * Null until the camera opens, and cleared in onPause so that initCamera builds a new handler
     * on the next resume.
     */
    public MpayScanQrcodeHandler handler; // 掃描訊息處理
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed, so onResume can open the camera at
     * once when the surface survived a pause instead of waiting for the callback.
     */
    private boolean hasSurface; // surface 是否已建立
    /**
     * Registered on the holder only on the first resume that finds no surface, so later resumes do
     * not add duplicate callbacks.
     */
    private SurfaceHolder.Callback surfaceCallback;

    public TaxiApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.getStackTraceString(new Throwable());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_mpay_scan_qrcode);
        findView();
        init();
        setListener();
    }

    private void init() {
        // The scan writes its result into app.mTmpMpayBean, so when that bean is missing there is
        // nothing to fill and the activity closes.
        app = (TaxiApp) getApplicationContext();
        if (app.mTmpMpayBean==null) {
            finish();
        }
        // 計時器
        inactivityTimer = new InactivityTimer(this);
        // 初始化相機
        CameraManager.init(this);
        // surfaceview
        surfaceHolder = surfaceView.getHolder();
    }

    private void findView() {
        btnBack = findViewById(R.id.btn_back);
        surfaceView = findViewById(R.id.surface);
        mask = findViewById(R.id.mask);
    }

    private void setListener() {
        // 手動點擊關閉事件監聽器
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
        if (app.mTmpMpayBean == null) {
            finish();
            return;
        }
        // When the surface still exists the camera is reopened right away; otherwise opening waits
        // for surfaceCreated.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else if (surfaceCallback == null) {
            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The guard keeps a repeated surfaceCreated from opening the camera a second
                    // time while the flag is already set.
                    if (!hasSurface) {
                        hasSurface = true;
                        initCamera(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    hasSurface = false;
                }
            };
            surfaceHolder.addCallback(surfaceCallback);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;

        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode; silent and vibrate modes turn the sound off,
        // but vibrate is still set to true below.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound does nothing when playBeep is false or when a player already exists from
        // an earlier resume.
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the decode thread before the camera is closed, and clears the field so a new
        // handler is created on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 關閉計時器
        inactivityTimer.shutdown();
        // The player lives across pauses and is released only here.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // If the camera fails to open, no handler is created, so no decoding runs until a later
        // resume succeeds.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new MpayScanQrcodeHandler(PayMpayScanQrcode.this, decodeFormats, characterSet);
        }
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String resultString = rawResult.getText();
        try {
            // Each bean field takes one query parameter of the scanned URI, with xa filling both
            // Sid and Mvpn and xc filling both QrId and Mid; an absent parameter gives null. Text
            // that has a scheme but no slashes is non-hierarchical, which makes getQueryParameter
            // throw, and the catch below turns that into the error dialog.
            Uri uri = Uri.parse(resultString);
            app.mTmpMpayBean.setSid(uri.getQueryParameter("xa")); // Sid, Mvpn
            app.mTmpMpayBean.setEncode(uri.getQueryParameter("xb")); // Encode
            app.mTmpMpayBean.setQrId(uri.getQueryParameter("xc")); // Mid, QrId
            app.mTmpMpayBean.setAmt(uri.getQueryParameter("xd")); // Amt
            app.mTmpMpayBean.setDphwid(uri.getQueryParameter("dphwid")); // Dphwid
            app.mTmpMpayBean.setOldFare(uri.getQueryParameter("old")); // OldFare
            app.mTmpMpayBean.setMvpn(uri.getQueryParameter("xa")); // Mvpn
            app.mTmpMpayBean.setMid(uri.getQueryParameter("xc")); // Mid
            // The map of every query parameter is stored too, so parameters not copied into named
            // fields above are also kept on the bean.
            app.mTmpMpayBean.setDynamicParamMap(getDynamicParam(uri)); // DynamicParam

            String scheme = uri.getScheme();
            // Text that contains the case-sensitive word PayFee and has an http or https scheme
            // opens in MWebView, and this scanner activity stays open.
            if (resultString.contains("PayFee")
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                Uri.Builder url = uri.buildUpon();
                MWebView.open(this, app.getString(R.string.mpoint_paymethod), url.toString());
                return;
            }
            // Unless QrId or Encode is an empty string, the flow moves on to
            // PayMpaySelectPaymethod and closes the scanner. For example, a URI with xb= and no
            // value gives an empty Encode and falls through to the error dialog.
            if (!("".equals(app.mTmpMpayBean.getQrId()) || "".equals(app.mTmpMpayBean.getEncode()))) {
                startActivity(new Intent(this, PayMpaySelectPaymethod.class));
                finish();
                return;
            }

        } catch (Exception e) {
        }

        // Reached on any exception or when the URI led nowhere. The button posts restart_preview
        // so that scanning resumes, and it skips that step if onPause has already cleared the
        // handler.
        JDialog.showDialog(this, app.getString(R.string.mpay_scan_qrcode_error_title)
                , app.getString(R.string.mpay_scan_qrcode_error_msg)
                , app.getString(R.string.iknow)
                , null
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (handler != null) {
                            handler.obtainMessage(R.id.restart_preview).sendToTarget();
                        }
                        dialog.dismiss();
                    }
                }
                , false
                , null
                , -1
        );
    }

    // 初始化提示音
    public void initBeepSound() {
        // The player is created once. STREAM_MUSIC also becomes the stream that the volume keys
        // adjust on this screen.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor can be closed once the player holds the data source.
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    // 當做出播放提示音和震動動作
    public void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            // 播放提示音
            mediaPlayer.start();
        }
        if (vibrate) {
            // Vibrates for 200 ms on each successful decode.
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // 震動
            vibrator.vibrate(200);
        }
    }

    // 提示音播放完成後,把播放位置移回開頭
    public final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    public QrcodeScannerMask getMask() {
        return mask;
    }

    public MpayScanQrcodeHandler getHandler() {
        return handler;
    }

    // 收集 uri 上所有的 query 參數
    public final HashMap<String, String> getDynamicParam(Uri uri) {
        // getQueryParameterNames returns each name once, and getQueryParameter gives the first
        // value, so for a=1&a=2 the map holds a -> 1. A URI without a query gives an empty map.
        HashMap<String, String> paramMap = new HashMap<>();
        for (String parameterName : uri.getQueryParameterNames()) {
            paramMap.put(parameterName, uri.getQueryParameter(parameterName));
        }
        return paramMap;
    }
}
