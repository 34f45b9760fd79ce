/*
 * Owns the device camera for the QR scanner screens: opens it on the preview surface, starts and
 * stops the preview, keeps auto-focus going and hands single preview frames to a decode handler.
 * One instance per process: init(Context) creates it once and get() returns it.
 */
package com.zijunlin.Zxing.Capture.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CameraManager {

    /**
     * The single instance made by init; get returns null until init has run.
     */
    private static CameraManager cameraManager;

    /**
     * Always the application context, so the instance kept for the process holds no screen.
     */
    public final Context context;
    public Camera camera;
    /**
     * Makes repeated startPreview and stopPreview calls do nothing; frame and focus requests are
     * accepted only while it is true.
     */
    public boolean previewing;
    /**
     * Size the camera reports after setup; its x and y go out as arg1 and arg2 of each frame
     * message.
     */
    public Point previewSize;

    // 單次預覽畫面回傳給解碼的 handler
    public Handler previewHandler;
    public int previewMessage;
    public Handler autoFocusHandler;
    public int autoFocusMessage;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    // 開啟相機並把預覽畫面接到 holder 上
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing if the camera is already open, so the holder is attached only on the first
        // open; Camera.open returns null when the device has no back-facing camera.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back-facing camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = bestPreviewSize(parameters);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                camera.setParameters(parameters);
            }
            // Reads the size back from the camera rather than trusting the chosen one; if no size
            // was chosen, this is the camera's default.
            Camera.Size actual = camera.getParameters().getPreviewSize();
            previewSize = actual != null ? new Point(actual.width, actual.height) : null;
            // 直式畫面
            camera.setDisplayOrientation(90);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Stopping first clears the callback and handlers before release, and nulling the
            // camera lets openDriver open it again.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // With the callback and both handlers cleared, a frame or focus result that arrives
            // after the stop is dropped.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    // 取一張預覽畫面,完成後以 message 送到 handler (obj = 畫面資料, arg1/arg2 = 寬高)
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            // The one-shot callback delivers a single frame, so each decode round has to ask
            // again.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                // Cameras without auto-focus throw here; the exception is swallowed, no focus
                // message is sent, and focusing stops while scanning goes on.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支援自動對焦的相機
            }
        }
    }

    // 以整張預覽畫面建立亮度資料,QR 碼不受畫面旋轉影響
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null && previewSize != null) {
                previewHandler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
                // Cleared after one send, so each request reaches the handler at most once.
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                // 隔 1.5 秒再對焦一次
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), 1500L);
                // One request yields one delayed message; the handler's auto_focus case must call
                // requestAutoFocus again to keep focusing.
                autoFocusHandler = null;
            }
        }
    };

    // 選最接近 640x480 畫素數的預覽尺寸
    private static Camera.Size bestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // A missing list gives null, and openDriver then leaves the camera's own preview size.
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Pixel counts are multiplied as long, and a tie keeps the earlier size since only a
            // strictly smaller difference wins; against 307200 for 640x480, 720x480 (345600, diff
            // 38400) beats 800x600 (480000, diff 172800).
            long diff = Math.abs((long) size.width * size.height - 640L * 480L);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
