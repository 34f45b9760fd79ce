/*
 * Saves an image from a URL under a given name through UiHelper.downloadPNG, taking the save name
 * then the URL. The save name is returned, and passed to the listener, whenever both arguments are
 * non-empty. The outcome of the download itself is not checked, and null is returned only when
 * either argument is empty.
 */
package com.obtetec.gettaxi.asynctask;

import android.os.AsyncTask;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.gettaxi.UiHelper;
import com.obtetec.util.CrashUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPNG extends AsyncTask<String, Void, String> {
    /**
     * Static, so one three-thread pool exists for the whole process and is shared by every
     * instance.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(3);
    public TaxiApp app;
    public OnTaskCompleted<String> listener;

    public DownloadPNG(TaxiApp app, OnTaskCompleted<String> listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... args) {
        String saveName = args[0];
        String fileUrl = args[1];

        if (saveName.length() == 0 || fileUrl.length() == 0) {
            return null;
        }

        UiHelper.downloadPNG(app, fileUrl, saveName);
        return saveName;
    }

    @Override
    public void onPostExecute(String fileName) {
        super.onPostExecute(fileName);

        if (listener != null) {
            try {
                // An exception thrown by the listener is logged and not rethrown.
                listener.onTaskCompleted(fileName);
            } catch (Exception e) {
                CrashUtil.logException(e);
            }
        }
    }
}
