/*
 * Downloads the newest call-car APK into the app's private files as update.apk, for the package
 * installer. Progress is published in percent (0-100) while the file arrives; the listener gets
 * true once the whole file is written, false after a logged failure.
 */
package com.obtetec.gettaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.util.CrashUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetUploadApkForCallcar extends AsyncTask<Void, Float, Boolean> {
    public Context context;
    public OnTaskCompleted<Boolean> listener;

    public GetUploadApkForCallcar(Context context, OnTaskCompleted<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            // openConnection doesn't connect yet; the request is actually made when
            // getResponseCode is called below.
            conn = (HttpURLConnection) new URL("http://apk.downloads.example:40045/download/callCar.apk").openConnection();
            // Each timeout is 12000 ms, that is 12 seconds, applied to the connect and separately
            // to every single read wait, not to the whole download.
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            // A status other than 200 returns false without logging, and the finally block still
            // disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the length is unknown or above the int range, so
            // total is then 0 or less and progress isn't published.
            long total = conn.getContentLength();
            long done = 0;
            // MODE_PRIVATE replaces any earlier update.apk. Try-with-resources closes both
            // streams, even when an exception is thrown, before the finally block disconnects.
            try (InputStream in = conn.getInputStream();
                 OutputStream out = context.openFileOutput("update.apk", Context.MODE_PRIVATE)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // The percentage is a float. For example, 1,000,000 of 4,000,000 bytes
                        // gives 25.0.
                        publishProgress(done * 100f / total);
                    }
                }
            }
            // With a known length, true needs every byte: for example, 3,999,000 of 4,000,000
            // bytes gives false and leaves a partial file. With an unknown length, any clean end
            // of the stream counts as success.
            return total <= 0 || done == total;
        } catch (Exception e) {
            CrashUtil.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    @Override
    public void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
    }

    @Override
    public void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onTaskCompleted(result);
        }
    }
}
