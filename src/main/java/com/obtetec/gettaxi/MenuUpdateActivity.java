/*
 * Shows the running version beside the latest version reported by GetLeastVersion, and offers an
 * update button. onCreate wires the views and listeners and fills in the fixed current version. It
 * then sets the button from the still-empty leastVersion and fetches the latest version; each
 * successful fetch stores leastVersion and re-runs setBtnUpdate. Pressing update either opens the
 * store listing or, for the call-car build, downloads an APK with GetUploadApkForCallcar and hands
 * it to the package installer. When install permission is missing it first opens the permission
 * screen, and returning from that screen with the permission granted presses the button again.
 */
package com.obtetec.gettaxi;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obtetec.gettaxi.asynctask.GetLeastVersion;
import com.obtetec.gettaxi.asynctask.GetUploadApkForCallcar;
import com.obtetec.gettaxi.view.MtaxiActivity;
import com.obtetec.util.JDialog;

import java.io.File;

public class MenuUpdateActivity extends MtaxiActivity {

    public SwipeRefreshLayout refreshLayout;
    public TextView textNow, textLeast;
    public Button btnUpdate, btnClose;

    /**
     * Starts empty, so the update button is visible until a fetch succeeds; setBtnUpdate compares
     * it against "9.42".
     */
    public String leastVersion = "";
    /**
     * Kept so that a fetch still running can be cancelled when a new one starts.
     */
    public GetLeastVersion getLeastVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_update);
        findView();
        setListener();
        setupVersion();
        setBtnUpdate();
        getLeastVersion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17 is the request code used when opening the unknown-sources settings screen, so a
        // granted permission retries the download without another tap.
        if (requestCode == 17 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().canRequestPackageInstalls()) {
            btnUpdate.performClick();
        }
    }

    private void findView() {
        refreshLayout = findViewById(R.id.refresh_layout);
        textNow = findViewById(R.id.text_version_now);
        textLeast = findViewById(R.id.text_version_least);
        btnUpdate = findViewById(R.id.btn_update);
        btnClose = findViewById(R.id.btn_close);
    }

    private void setListener() {
        // The pull spinner is cleared at once; the loading dialog opened by getLeastVersion shows
        // the wait instead.
        refreshLayout.setOnRefreshListener(() -> {
            getLeastVersion();
            refreshLayout.setRefreshing(false);
        });
        btnClose.setOnClickListener(v -> finish());
        btnUpdate.setOnClickListener(v -> {
            if (TaxiApp.isTmcCallCar()) {
                // The per-app install permission exists only from API 26, so older versions skip
                // straight to the download; without the permission the user is sent to grant it
                // rather than downloading.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    // ACTION_MANAGE_UNKNOWN_APP_SOURCES 是 API 26 新加入
                    intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
                    startActivityForResult(intent, 17);
                } else {
                    // The loading dialog is replaced by progress text in onProgressUpdate and
                    // closed in onTaskCompleted on both success and failure.
                    JDialog.showLoading(this);
                    new GetUploadApkForCallcar(this, new OnTaskCompleted<Boolean>() {
                        @Override
                        public void onTaskCompleted(Boolean result) {
                            if (result) {
                                String filePath = getFilesDir().toString();
                                // The installer reads update.apk from the app's private files
                                // directory, so the file is exposed through a FileProvider content
                                // URI with a read grant rather than as a file path.
                                File file = new File(filePath + File.separator + "update.apk");
                                Uri uri = FileProvider.getUriForFile(MenuUpdateActivity.this, "com.obtetec.onetaxi.fileprovider", file);
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // intent要加入flag屬性讓當前的 Activity 啟動一個新 Task (任務)
                                install.setDataAndType(uri, "application/vnd.android.package-archive");
                                startActivity(install);
                            } else {
                                JDialog.showNoResponseDialog(MenuUpdateActivity.this);
                            }
                            JDialog.cancelLoading();
                        }
                    }) {
                        @Override
                        public void onProgressUpdate(Float... values) {
                            super.onProgressUpdate(values);
                            // values[0] is formatted with two decimals and a percent sign, e.g.
                            // 42.5 becomes "42.50%".
                            JDialog.showLoading(MenuUpdateActivity.this, String.format("%.2f%%", values[0]));
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                // Builds that are not call-car update through the Play Store listing for this
                // package name.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", getPackageName())));
                startActivity(intent);
            }
        });
    }

    public final void setupVersion() {
        // The displayed current version is a fixed string, the same one setBtnUpdate compares
        // against.
        textNow.setText("9.42");
    }

    public final void getLeastVersion() {
        // Cancelling a running request keeps an older response from arriving after a newer request
        // has started.
        if (getLeastVersion != null && getLeastVersion.getStatus() == AsyncTask.Status.RUNNING) {
            getLeastVersion.cancel(true);
        }
        getLeastVersion = new GetLeastVersion(version -> {
            JDialog.cancelLoading();
            // A null version means no usable response, so leastVersion and the button are left as
            // they were.
            if (version == null) {
                JDialog.showDialog(this,
                        app.getString(R.string.note),
                        app.getString(R.string.no_resp),
                        -1,
                        app.getString(R.string.ok),
                        (DialogInterface.OnClickListener) (dialog, which) -> dialog.dismiss());
            } else {
                leastVersion = version;
                textLeast.setText(version);
                setBtnUpdate();
            }
        });
        JDialog.showLoading(this);
        // The request runs on the shared thread pool, so it doesn't wait behind AsyncTasks on the
        // default serial executor.
        getLeastVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void setBtnUpdate() {
        // Only an exact match hides the button; an empty value or any other version, older or
        // newer, shows it, e.g. "9.41" shows it.
        btnUpdate.setVisibility("9.42".equals(leastVersion) ? View.GONE : View.VISIBLE);
    }

}
