/*
 * Sends GET, POST, PUT and DELETE requests over HttpURLConnection, and downloads a response into
 * an app-private file through OkHttp. Each request method opens a fresh connection for the given
 * URL. It sets the timeouts, the shared User-Agent and the caller's headers map, writes the body
 * if there is one, then stores the status in responseCode and the body text in responseData for
 * the getters to return. Convenience overloads fill in the url field, the default timeOut or the
 * form media type, then delegate to the full get or post. Because url, responseCode and
 * responseData are instance fields, each call overwrites the results of the previous one.
 */
package com.obtetec.gettaxi.net;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.obtetec.gettaxi.TaxiApp;
import com.obtetec.util.CrashUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides a configurable connection interface for sending requests to a
 * server.
 */
public class HttpConnection {
    /**
     * 媒體文件類型說明:
     * application/octet-stream : 二進制流數據（如常見的文件下載）
     * application/x-www-form-urlencoded : <form encType=''>中預設的 encType，form 表單提交時預設為 "application/x-www-form-urlencoded"（就是 Content-Type 為 "application/x-www-form-urlencoded"）。表單内容被編碼為标準參數格式（key1=value1&key2=value2）。
     * multipart/form-data : 需要在表單中進行檔上傳時（就是在表单中包含有檔上傳的 input 時），就需要使用該格式。Content-Type 必須設置為 "multipart/form-data"。
     * text/html : HTML格式
     * text/plain :純文字格式
     * text/xml : XML格式
     * image/gif ：GIF圖像
     * image/jpeg ：JPG圖像
     * image/png：PNG圖像
     * application/json：JSON格式
     */
    public static final MediaType MEDIA_TYPE_FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    public String url;
    public MediaType contentType = HttpConnection.MEDIA_TYPE_FORM;
    public String encode = "utf-8";
    /**
     * Used as both the connect and the read timeout, in milliseconds, by every request method
     * except postTimeOutShort; setTimeOut changes it for later calls.
     */
    public int timeOut = 12000;
    //http connect timeout (ms)
    public int timeOutShorten = 5000;
    /**
     * Holds -1 until a response arrives and is never reset between calls, so a request skipped by
     * the interrupt check or failing with an exception leaves the previous request's value here,
     * as it does for responseData.
     */
    public int responseCode = -1;
    public String responseData = "";
    /**
     * Extra headers applied to every request after User-Agent and Content-Type; setRequestProperty
     * replaces rather than adds, so an entry with either name overrides the built-in value.
     */
    public Map<String, String> headers = new HashMap<>();

    public interface DownloadProgress {
    }

    public class PostFile {
    }

    /**
     * Each overload fills in one default and delegates, ending in the four-argument get; with no
     * params the URL is used as given and no Authorization header is sent.
     */
    public void get() throws Exception {
        get(url);
    }

    public void get(String url) throws Exception {
        get(url, (Map<String, String>) null);
    }

    public void get(String url, Map<String, String> params) throws Exception {
        get(url, params, false);
    }

    public void get(String url, boolean usePassport) throws Exception {
        get(url, (Map<String, String>) null, usePassport);
    }

    public void get(String url, Map<String, String> params, boolean usePassport) throws Exception {
        URL targetURL;
        HttpURLConnection connection;
        long timeStart = 0;
        long timeEnd = 0;
        this.url = url;
        Uri.Builder builderUrl = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builderUrl.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        Uri uri = builderUrl.build();
        // The scheme test is case-sensitive, so only lower-case http and https pass; anything else
        // fails with IOException before a connection is opened.
        if ("http".equals(uri.getScheme())) {
            targetURL = new URL(uri.toString());
            connection = (HttpURLConnection) targetURL.openConnection();
        } else if ("https".equals(uri.getScheme())) {
            targetURL = new URL(uri.toString());
            connection = (HttpsURLConnection) targetURL.openConnection();
        } else {
            throw new IOException("url scheme not http or https");
        }
        connection.setConnectTimeout(timeOut);
        connection.setReadTimeout(timeOut);
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", TaxiApp.getUserAgent());
        //new Header．
        for (Map.Entry<String, String> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        // With usePassport set, a Basic Authorization header is built from a fixed credential
        // string; it is set after the headers loop, so it replaces any Authorization entry there.
        if (usePassport) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("agent@example.example/token:API_TOKEN_PLACEHOLDER".getBytes(), Base64.NO_WRAP));
        }

        try {
            timeStart = System.currentTimeMillis();
            // An interrupted thread skips the request entirely, leaving responseCode and
            // responseData unchanged and the logged time at zero.
            if (!Thread.currentThread().isInterrupted()) {
                // getResponseCode is what actually sends the request and waits for the status
                // line, so the timing around it measures the network round trip.
                responseCode = connection.getResponseCode();
                timeEnd = System.currentTimeMillis();
                // The error stream is non-null only for error statuses that carry a body, and
                // getInputStream throws for such statuses, so the error body is read in its place.
                responseData = readStream(connection.getErrorStream() == null ? connection.getInputStream() : connection.getErrorStream());
            }
        } finally {
            // Runs even when the request throws, releasing the connection, while the exception
            // still propagates to the caller.
            connection.disconnect();
            log(url, "GET", params, timeEnd - timeStart, connection.getRequestProperty("Accept-Language"));
        }
    }

    public void post(Map<String, String> params) throws Exception {
        post(url, params, timeOut);
    }

    /**
     * Differs from post only in using timeOutShorten, 5000 ms by default, for both the connect and
     * the read timeout.
     */
    public void postTimeOutShort(Map<String, String> params) throws Exception {
        post(url, params, timeOutShorten);
    }

    public void post(String url, Map<String, String> paramsMap, int timeout) throws Exception {
        StringBuilder params = new StringBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> e : paramsMap.entrySet()) {
                // Keys are appended raw and values are form-encoded, each pair followed by '&',
                // e.g. {a: "x y"} gives "a=x+y&" with a trailing ampersand.
                params.append(String.format("%s=%s&", e.getKey(), URLEncoder.encode(e.getValue(), "UTF-8")));
            }
        }
        post(url, HttpConnection.MEDIA_TYPE_FORM, params.toString(), timeout, "POST", false);
    }

    public void post(String postData, MediaType contentType) throws Exception {
        post(url, contentType, postData, timeOut, "POST", false);
    }

    public void post(String postData, MediaType contentType, boolean usePassport) throws Exception {
        post(url, contentType, postData, timeOut, "POST", usePassport);
    }

    public void delete(String postData, MediaType contentType) throws Exception {
        post(url, contentType, postData, timeOut, "DELETE", false);
    }

    public void put(String postData, MediaType contentType) throws Exception {
        post(url, contentType, postData, timeOut, "PUT", false);
    }

    public void put(String postData, MediaType contentType, boolean usePassport) throws Exception {
        post(url, contentType, postData, timeOut, "PUT", usePassport);
    }

    /**
     * url: 抵達的目標URL
     * contentType: 編碼類型或是媒體文件類型，如：application/json
     * postData: 傳送的數據内容
     * method：POST、DELETE、PUT
     */
    public void post(String url, MediaType contentType, String postData, int timeout, String method, boolean usePassport) throws Exception {
        HttpURLConnection connection;
        URL targetURL;
        Writer out;
        long timeStart = 0;
        long timeEnd = 0;
        this.url = url;
        if ("http".equals(Uri.parse(url).getScheme())) {
            targetURL = new URL(url);
            connection = (HttpURLConnection) targetURL.openConnection();
        } else if ("https".equals(Uri.parse(url).getScheme())) {
            targetURL = new URL(url);
            connection = (HttpsURLConnection) targetURL.openConnection();
        } else {
            throw new IOException("url scheme not http or https");
        }
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoInput(true);
        // setDoOutput(true) must be set before getOutputStream can be used to write the body.
        connection.setDoOutput(true);
        connection.setRequestMethod(method);
        connection.setRequestProperty("User-Agent", TaxiApp.getUserAgent());
        connection.setRequestProperty("Content-Type", contentType.toString());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        if (usePassport) {
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("agent@example.example/token:API_TOKEN_PLACEHOLDER".getBytes(), Base64.NO_WRAP));
        }
        try {
            // The body has to be fully written and the writer closed before getResponseCode, since
            // reading the status commits the request.
            out = new OutputStreamWriter(connection.getOutputStream(), "utf-8");
            out.write(postData);
            out.flush();
            out.close();
            // Timing starts after the upload, so executionTime excludes the time spent sending the
            // body.
            timeStart = System.currentTimeMillis();
            if (!Thread.currentThread().isInterrupted()) {
                responseCode = connection.getResponseCode();
                timeEnd = System.currentTimeMillis();
                responseData = readStream(connection.getErrorStream() == null ? connection.getInputStream() : connection.getErrorStream());
            }
        } finally {
            connection.disconnect();
            log(url, "POST", postData, timeEnd - timeStart, "");
        }
    }

    /**
     * Uses the same encoding as the form post overload, but here paramsMap must not be null,
     * because it is iterated without a check.
     */
    public void put(String url, HashMap<String, String> paramsMap) throws Exception {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : paramsMap.entrySet()) {
            params.append(String.format("%s=%s&", e.getKey(), URLEncoder.encode(e.getValue(), "UTF-8")));
        }
        put(url, HttpConnection.MEDIA_TYPE_FORM, params.toString());
    }

    /**
     * Works like the full post with method PUT and the default timeOut, but offers no
     * Authorization option and has no interrupt check, so it always sends.
     */
    public void put(String url, MediaType contentType, String postData) throws Exception {
        URL targetURL;
        HttpURLConnection connection;
        Writer out;
        long timeStart = 0;
        long timeEnd = 0;
        this.url = url;
        if ("http".equals(Uri.parse(url).getScheme())) {
            targetURL = new URL(url);
            connection = (HttpURLConnection) targetURL.openConnection();
        } else if ("https".equals(Uri.parse(url).getScheme())) {
            targetURL = new URL(url);
            connection = (HttpsURLConnection) targetURL.openConnection();
        } else {
            throw new IOException("url scheme not http or https");
        }
        connection.setConnectTimeout(timeOut);
        connection.setReadTimeout(timeOut);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("User-Agent", TaxiApp.getUserAgent());
        connection.setRequestProperty("Content-Type", contentType.toString());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        try {
            out = new OutputStreamWriter(connection.getOutputStream());
            out.write(postData);
            out.flush();
            out.close();
            timeStart = System.currentTimeMillis();
            responseCode = connection.getResponseCode();
            timeEnd = System.currentTimeMillis();
            responseData = readStream(connection.getErrorStream() == null ? connection.getInputStream() : connection.getErrorStream());
        } finally {
            connection.disconnect();
            log(url, "PUT", postData, timeEnd - timeStart, "");
        }

    }

    /**
     * send() performs a GET and send(params) a form POST, both against the url field.
     */
    public void send() throws Exception {
        get();
    }

    public void send(HashMap<String, String> params) throws Exception {
        post(params);
    }

    /**
     * paramsMap為null時，使用Get從url下載傳回檔案；否則，使用Post傳送paramsMap到url並取回檔案
     */
    public void downloadFile(String url, HashMap<String, String> paramsMap, Context context, String fileName) throws Exception {
        OkHttpClient okHttpClient;
        InputStream inputStream = null;
        Call call;
        long timeStart = 0;
        long timeEnd = 0;
        this.url = url;
        try {
            okHttpClient = new OkHttpClient.Builder().callTimeout(timeOut, TimeUnit.MILLISECONDS).build();
            Request.Builder builder = new Request.Builder();
            // Any existing User-Agent on the builder is removed first, so exactly one shared
            // User-Agent header is sent.
            builder.url(url).removeHeader("User-Agent").addHeader("User-Agent", TaxiApp.getUserAgent());
            // FormBody encodes the pairs as application/x-www-form-urlencoded and turns the
            // request into a POST; a null map sends a GET instead.
            if (paramsMap != null) {
                FormBody.Builder params = new FormBody.Builder();
                for (Map.Entry<String, String> e : paramsMap.entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
                builder.post(params.build());
            } else {
                builder.get();
            }
            call = okHttpClient.newCall(builder.build());
            timeStart = System.currentTimeMillis();
            Response response = call.execute();
            timeEnd = System.currentTimeMillis();
            inputStream = response.body() == null ? null : response.body().byteStream();
            if (inputStream != null) {
                // openFileOutput with MODE_PRIVATE creates or overwrites the named file in the
                // app's private files directory, so a repeat download replaces the old copy.
                try (FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    // Copies in 8 KB chunks; read returns -1 only at the end of the stream, and
                    // only the first bytesRead bytes of each chunk are written.
                    byte[] buffer = new byte[8192];
                    int bytesRead = 0;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    fileOutputStream.close();
                } catch (Exception e) {
                    CrashUtil.logException(e);
                    throw e;
                }
            }
            responseCode = response.code();
            responseData = response.body() == null ? "" : response.body().string();
            // Each call builds its own client, so its dispatcher thread pool is shut down here to
            // release its threads.
            okHttpClient.dispatcher().executorService().shutdown();
        } finally {
            log(url, "", paramsMap, timeEnd - timeStart, "");
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseData() {
        return responseData;
    }

    /**
     * Flattens the map with Map.toString, or to an empty string for null, and forwards it to the
     * String overload.
     */
    public final void log(String url, String method, Map<String, String> params, long executionTime, String language) {
        log(url, method, params == null ? "" : params.toString(), executionTime, language);
    }

    public final void log(String url, String method, String params, long executionTime, String language) {

    }

    /**
     * Reads line by line in the platform default charset and adds '\n' after each line, so "\r\n"
     * endings become "\n" and a non-empty result always ends with a newline, e.g. "a\r\nb" becomes
     * "a\nb\n".
     */
    public final String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }

        return sb.toString();
    }

}
