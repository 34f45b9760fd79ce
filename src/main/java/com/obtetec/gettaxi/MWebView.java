package com.obtetec.gettaxi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obtetec.gettaxi.view.MtaxiButton;
import com.obtetec.util.CrashUtil;

import org.json.JSONObject;

import java.util.Objects;

public class MWebView extends AppCompatActivity {
    public TaxiApp app;

    public View titleBar;

    public MtaxiButton btnClose, btnNext, btnPrevious;
    public TextView textTitle;
    public WebView webView;
    public ProgressBar progressBar;

    public Uri uri;
    public boolean isLoading;
    // 顯示中頁面的 host；只有開啟網址的 host 與付款閘道（3D 驗證結果頁）的頁面可呼叫 JavascriptHandler
    public volatile String pageHost;

    /**
     * Only decremented in `onDestroy`.
     */
    public int refreshCount;

    // 與檔案上傳有關
    public ValueCallback<Uri[]> filePathCallback;
    private static final int SELECT_IMAGE = 915;

    // 與定位有關
    public GeolocationPermissions.Callback geoLocationCallback;
    /**
     * Origin and callback held while the location permission dialog is open, so the answer can be
     * passed on afterwards.
     */
    public String geoLocationRequestOrigin;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_IMAGE && filePathCallback != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // If data holds both a clip list and a data string, the single data-string URI replaces
        // the list.
        if (requestCode != SELECT_IMAGE || filePathCallback == null)
            return;

        // A cancelled or empty pick delivers null, which tells the WebView the chooser closed with
        // no files.
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }

        filePathCallback.onReceiveValue(results);
        // Clearing the callback stops a later activity result from answering a chooser that has
        // already finished.
        filePathCallback = null;
    }

    public static void open(Activity activity, String title, String url) {
        open(activity, null, title, url, true);
    }

    /**
     * A null or empty url starts nothing. A non-null request code uses `startActivityForResult`,
     * so the caller receives the 3D-check extras set by the bridge.
     */
    public static void open(Activity activity, Integer requestCode, String title, String url, boolean showTitleBar) {
        if (url == null || url.length() == 0) {
            return;
        }

        Intent intent = new Intent(activity, MWebView.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        bundle.putBoolean("showTitleBar", showTitleBar);
        intent.putExtras(bundle);

        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        refreshCount -= 1;
        // History is cleared before `destroy`, and the field is nulled so later code sees no view.
        if (webView != null) {
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen is logged and the activity closes instead of
        // showing a half-built page.
        try {
            setContentView(R.layout.activity_web_view);

            app = (TaxiApp) getApplicationContext();

            setView();
            setListener();
            setWebView();
        } catch (Exception e) {
            CrashUtil.logException(e);
            finish();
        }
    }

    private void setView() {
        titleBar = findViewById(R.id.title_bar);
        btnClose = findViewById(R.id.btn_close);
        textTitle = findViewById(R.id.text_title);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        btnNext = findViewById(R.id.btn_next_page);
        btnPrevious = findViewById(R.id.btn_previous_page);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        String htmlData = intent.getStringExtra("htmlData");

        boolean showTitleBar = intent.getBooleanExtra("showTitleBar", true);

        if (showTitleBar) {
            // 需要顯示標題欄
            titleBar.setVisibility(View.VISIBLE);
            textTitle.setText(title);
        } else {
            // 不需要顯示標題欄
            titleBar.setVisibility(View.GONE);
        }

        // With no url, an `htmlData` extra is loaded as inline HTML. If that is missing too, the
        // screen closes at once.
        if (url == null || "".equals(url)) {
            if (htmlData != null && !"".equals(htmlData)) {
                webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
            } else {
                finish();
            }
        } else {
            uri = Uri.parse(url);
            uri = uri.buildUpon().build();
            // Records the opened URL's host first. `isOwnPage` compares later page hosts against
            // `uri`.
            pageHost = uri.getHost();
            Log.i("web view", String.format("url: %s", uri.toString()));
            webView.loadUrl(uri.toString());
        }
    }

    private void setListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MWebView.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setWebView() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                MWebView.this.filePathCallback = filePathCallback;
                openSelectImageActivity();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (checkLocationPermission()) {
                    callback.invoke(origin, true, false);
                } else {
                    geoLocationRequestOrigin = origin;
                    geoLocationCallback = callback;
                    requestLocationPermission();
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                consoleMessage.messageLevel();
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("intent://")
                        || url.contains("jkopay.com")
                        || url.contains(app.getString(R.string.scheme_host_v2))) {
                    try {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                // 找不到可開啟此 scheme 的 app
                            }
                            // The link is consumed even when no app can open it, so the WebView
                            // does not try to load it.
                            return true;
                        }
                    } catch (Exception e) {
                        CrashUtil.logException(e);
                    }
                    // Reached only when parsing or launching threw, and then the default loading
                    // applies.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // URLs containing `redirect-duplicate` are swallowed and nothing loads. Plain
                // `http`/`https` links load in this view, and any other scheme goes to an external
                // `ACTION_VIEW`.
                if (url.contains("redirect-duplicate")) {
                    return true;
                } else if(url.startsWith("http://") || url.startsWith("https://")){
                    return super.shouldOverrideUrlLoading(view, url);
                }else {
                    try {
                        Intent toWebPage = new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse(url));
                        toWebPage.setFlags(
                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(toWebPage);
                        return true;
                    } catch (Exception e) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                isLoading = true;
                // `pageHost` follows every navigation, so the bridge's host check applies to the
                // page now shown rather than the one first opened.
                pageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);
                webView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // Pages whose URL contains `regbyid` get their `imgLoaded()` script function
                // called once loading finishes.
                if (url.contains("regbyid")) {
                    webView.loadUrl("javascript:imgLoaded()");
                }
            }
        });

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // Appends the app type and version name to the default user agent so pages can identify
        // this app.
        settings.setUserAgentString(String.format("%s %s/%s", settings.getUserAgentString(), app.getString(R.string.appTypeNew), app.getVersionName()));

        JavascriptHandler javascriptHandler = new JavascriptHandler();
        // Page script reaches the bridge as `window.param`.
        webView.addJavascriptInterface(javascriptHandler, "param");
    }


    public final void openSelectImageActivity() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // The chooser title reads "please choose a photo". `SELECT_IMAGE` routes the pick back
        // through `onActivityResult`.
        startActivityForResult(Intent.createChooser(intent, "請選擇照片"), SELECT_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 911 matches `requestLocationPermission`. Each granted entry invokes the stored callback,
        // so granting both fine and coarse invokes it twice.
        if (requestCode == 911) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    geoLocationCallback.invoke(geoLocationRequestOrigin, true, false);
                }
            }
        }
    }

    public boolean checkLocationPermission() {
        // Either fine or coarse location is enough to allow the page's request immediately.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                911);
    }

    public class JavascriptHandler {

        /**
         * True when the current host equals the opened URL's host or one of the two payment
         * gateway hosts.
         */
        private boolean isOwnPage() {
            String host = pageHost;
            return Objects.equals(host, uri == null ? null : uri.getHost())
                    || "pay.service.example".equals(host) || "test.service.example".equals(host);
        }

        @JavascriptInterface
        public void getData(String data) {
        }

        @JavascriptInterface
        public void closeWebView() {
            if (!isOwnPage()) return;
            // Bridge methods run off the UI thread, so view changes are posted with
            // `runOnUiThread`.
            runOnUiThread(() -> btnClose.performClick());
        }

        @JavascriptInterface
        public void showTitleBar(boolean show) {
            if (!isOwnPage()) return;
            runOnUiThread(() -> titleBar.setVisibility(show ? View.VISIBLE : View.GONE));
        }

        @JavascriptInterface
        public void setTitleBarTitle(String title) {
            if (!isOwnPage()) return;
            runOnUiThread(() -> textTitle.setText(title));
        }

        @JavascriptInterface
        public void card3dCheckReturn(String strData) {
            if (!isOwnPage()) return;
            // Results go back in the launching intent, so its title and url extras return
            // alongside the renamed JSON fields (`api_ret`→`apiRet`, `errcode`→`errCode`,
            // `Ec_id`→`ecId`).
            Intent data = getIntent();
            Bundle bundle = new Bundle();

            try {
                JSONObject jsonVal = new JSONObject(strData);
                bundle.putString("svc", jsonVal.getString("svc"));
                bundle.putString("apiRet", jsonVal.getString("api_ret"));
                bundle.putString("status", jsonVal.getString("status"));
                bundle.putString("errCode", jsonVal.getString("errcode"));
                bundle.putString("msg", jsonVal.getString("msg"));
                bundle.putString("ecId", jsonVal.getString("Ec_id"));

                data.putExtras(bundle);

                // A malformed string or any missing key throws before this line, so no `RESULT_OK`
                // is set. The screen still finishes.
                setResult(RESULT_OK, data);
            } catch (Exception e) {
            }

            finish();
        }

        @JavascriptInterface
        public void mpay3dCheckReturn(String strData) {
            if (!isOwnPage()) return;
            // Same mapping and failure behaviour as `card3dCheckReturn`, for the other payment
            // callback name.
            Intent data = getIntent();
            Bundle bundle = new Bundle();

            try {
                JSONObject jsonVal = new JSONObject(strData);
                bundle.putString("svc", jsonVal.getString("svc"));
                bundle.putString("apiRet", jsonVal.getString("api_ret"));
                bundle.putString("status", jsonVal.getString("status"));
                bundle.putString("errCode", jsonVal.getString("errcode"));
                bundle.putString("msg", jsonVal.getString("msg"));
                bundle.putString("ecId", jsonVal.getString("Ec_id"));

                data.putExtras(bundle);

                setResult(RESULT_OK, data);
            } catch (Exception e) {
            }

            finish();
        }
    }
}
