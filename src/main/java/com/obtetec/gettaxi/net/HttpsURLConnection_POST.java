/*
 * The HTTPS form of HttpURLConnection_POST, for the card-binding and 3-D Secure calls: the URL
 * must be https, so the fields never go out in clear text.
 */
package com.obtetec.gettaxi.net;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpsURLConnection_POST extends HttpURLConnection_POST {

    public HttpsURLConnection_POST(Context context, String url, Map<String, String> params) {
        super(context, url, params);
    }

    @Override
    public HttpURLConnection openConnection() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (!(conn instanceof HttpsURLConnection)) {
            conn.disconnect();
            throw new IOException("not an https url: " + url);
        }
        return conn;
    }
}
