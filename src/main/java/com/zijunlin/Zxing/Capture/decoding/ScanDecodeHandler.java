/*
 * Shared decode loop of the scanner screens, run on the main thread. It asks the camera for one
 * preview frame at a time, decodes it with ZXing on a background thread, and either hands the
 * result to the screen (decode_succeeded) or asks for the next frame (decode_failed).
 * restart_preview starts the loop again after the screen has shown a result.
 */
package com.zijunlin.Zxing.Capture.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obtetec.gettaxi.R;
import com.zijunlin.Zxing.Capture.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

abstract class ScanDecodeHandler extends Handler {

    static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * Used only on the decode thread, with the format and character-set hints set once in the
     * constructor, and reset after every frame.
     */
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * True from restartPreviewAndDecode until a code is read or quitSynchronously runs; while
     * true, failed frames and focus results ask the camera again.
     */
    private boolean scanning;

    ScanDecodeHandler(Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Results and onDecoded run on the main looper, while decodeHandler below runs on the
        // decode thread.
        super(Looper.getMainLooper());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // 預設只掃 QR code
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // CameraManager.init must have run first; if the camera is not open, startPreview and the
        // frame request do nothing and no frame ever arrives.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** Gives the decoded text and a grey picture of the frame to the screen. */
    abstract void onDecoded(Result result, Bitmap barcode);

    /** Redraws the screen's scanner mask. */
    abstract void drawViewfinder();

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.auto_focus) {
            if (scanning) {
                CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // Cleared before the result is handed over, so later focus and failed-frame messages
            // stop the loop until restart_preview.
            scanning = false;
            Bundle bundle = message.getData();
            // The grey thumbnail comes in the bundle under BARCODE_BITMAP; a missing bundle gives
            // null.
            Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
            onDecoded((Result) message.obj, barcode);
        } else if (message.what == R.id.decode_failed) {
            if (scanning) {
                // One more single frame goes to the decode thread, so frames are decoded one at a
                // time and never queue up.
                CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    }

    public void quitSynchronously() {
        scanning = false;
        CameraManager.get().stopPreview();
        // Quits the decode looper and waits up to 500 ms for a frame being decoded, then drops
        // result and focus messages already posted so the screen gets nothing after it closes.
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 結束等待
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
        removeMessages(R.id.auto_focus);
    }

    private void restartPreviewAndDecode() {
        // Does nothing while a round is running, so a repeated restart_preview cannot start a
        // second frame and focus loop.
        if (!scanning) {
            scanning = true;
            CameraManager.get().requestPreviewFrame(decodeHandler, R.id.decode);
            CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
            drawViewfinder();
        }
    }

    // 在背景執行緒解碼一張預覽畫面
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result rawResult = null;
        try {
            // A frame without a readable code throws ReaderException and leaves rawResult null;
            // the reader is reset either way so nothing carries over to the next frame.
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 這張畫面沒有可辨識的條碼
        } finally {
            multiFormatReader.reset();
        }
        if (rawResult != null) {
            Message message = Message.obtain(this, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail is a reduced grey copy of the frame, each side halved by the library
            // so 720x480 gives 360x240, packed row by row, hence the stride equals its width.
            int[] pixels = source.renderThumbnail();
            int thumbWidth = source.getThumbnailWidth();
            int thumbHeight = source.getThumbnailHeight();
            bundle.putParcelable(BARCODE_BITMAP,
                    Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888));
            message.setData(bundle);
            message.sendToTarget();
        } else {
            // The main-thread handler decides whether to ask for another frame, since scanning may
            // have stopped in the meantime.
            Message.obtain(this, R.id.decode_failed).sendToTarget();
        }
    }
}
