/*
 * Posts form fields (or nothing, when the data rides in the URL's query) to a URL and returns
 * the reply body as text. Used by the older pay and coupon calls.
 */
package com.obtetec.gettaxi.net;

import android.content.Context;

import com.obtetec.gettaxi.TaxiApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Meant for one request: the constructor stores the target and the fields, and
 * sendHttpURLConnectionPOST builds, sends and reads the whole request.
 */
public class HttpURLConnection_POST {

    public Context context;
    public String url;
    public Map<String, String> params;
    /**
     * Applied to both the connect and the read timeout; 15000 unless setTimeout changes it before
     * sending.
     */
    public int timeout = 15000;

    public HttpURLConnection_POST(Context context, String url, Map<String, String> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    /**
     * Connect and read timeout, in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Subclasses override this to choose the kind of connection; all request setup below is
     * shared.
     */
    public HttpURLConnection openConnection() throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    public String sendHttpURLConnectionPOST() throws IOException {
        HttpURLConnection conn = openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", TaxiApp.getUserAgent());
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setDoOutput(true);
            byte[] body = formBody(params).getBytes("UTF-8");
            // Fixed-length mode sends exactly the byte count of the UTF-8 body; null params give a
            // zero-length body.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // A status of 400 or more is read from the error stream, so the caller gets the
            // server's error text as the return value rather than an exception; a null stream
            // yields an empty string.
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) buf.write(b, 0, n);
                in.close();
            }
            return buf.toString("UTF-8");
        } finally {
            // Runs after success and after any exception, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order; a null value
     * becomes empty, e.g. a -> "1 2" and b -> null give a=1+2&b=.
     */
    public static String formBody(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
