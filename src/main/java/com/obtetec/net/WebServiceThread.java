/*
 * Posts one request to a JSON web service and streams what happens to an IWebService: each
 * finished step is announced with iwsEvent, the HTTP status with iwsStatusLine, the reply body with
 * iwsReader, and a failure once through iwsError with the step it broke in. Name/value pairs go on
 * the query string, the JSON text is the request body.
 */
package com.obtetec.net;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebServiceThread extends Thread {

	public static interface IWebService {
		public void iwsEvent(WebServiceThread wt, WebServiceThread.State what);
		public void iwsError(WebServiceThread wt, WebServiceThread.State what, Exception ex);
		public void iwsStatusLine(WebServiceThread wt, int status);
		public void iwsReader(WebServiceThread wt, String what);
	}

	public static enum State {
		NULL, INIT_URL, SET_DATA, POST_DATA, STATUS_LINE, RETURN_DATA, DONE
	}

	/**
	 * Kept for callers that want to hand the results to a looper; the callbacks themselves run on
	 * the thread that runs this object.
	 */
	public Handler mHandler;
	public IWebService mIWs;
	public String mUrl;
	public StringBuilder mQuery = new StringBuilder();
	public String mJsonData;
	public int mConnectionTimeout;
	public int mReadTimeout;
	public volatile boolean mAbort;
	public volatile HttpURLConnection mConnection;

	public WebServiceThread(Handler handler, IWebService iws, String url) {
		mHandler = handler;
		mIWs = iws;
		mUrl = url;
	}

	public void setConnectionTimeout(int timeout) {
		mConnectionTimeout = timeout;
	}

	public void setReadTimeout(int timeout) {
		mReadTimeout = timeout;
	}

	public void addNameValue(String name, String value) {
		try {
			mQuery.append(mQuery.length() == 0 ? "" : "&")
					.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (Exception ex) {
			L.msg("addNameValue: %s%n", ex.toString());
		}
	}

	public void setJsonData(String json) {
		mJsonData = json;
	}

	public void abort() {
		mAbort = true;
		HttpURLConnection conn = mConnection;
		if (conn != null)
			conn.disconnect();
	}

	@Override
	public void run() {
		State stat = State.NULL;
		HttpURLConnection conn = null;
		try {
			stat = State.INIT_URL;
			URL url = new URL(mQuery.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + mQuery);
			conn = (HttpURLConnection) url.openConnection();
			mConnection = conn;
			conn.setConnectTimeout(mConnectionTimeout);
			conn.setReadTimeout(mReadTimeout);
			mIWs.iwsEvent(this, stat);

			stat = State.SET_DATA;
			byte[] body = (mJsonData == null ? "" : mJsonData).getBytes("UTF-8");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			mIWs.iwsEvent(this, stat);

			stat = State.POST_DATA;
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			mIWs.iwsEvent(this, stat);

			stat = State.STATUS_LINE;
			int status = conn.getResponseCode();
			mIWs.iwsStatusLine(this, status);
			mIWs.iwsEvent(this, stat);

			stat = State.RETURN_DATA;
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if (in != null) {
				byte[] b = new byte[4096];
				int n;
				while (!mAbort && (n = in.read(b)) != -1)
					buf.write(b, 0, n);
				in.close();
			}
			if (mAbort)
				throw new IOException("aborted");
			mIWs.iwsReader(this, buf.toString("UTF-8"));
			mIWs.iwsEvent(this, stat);

			stat = State.DONE;
			mIWs.iwsEvent(this, stat);
		} catch (Exception ex) {
			mIWs.iwsError(this, stat, ex);
		} finally {
			if (conn != null)
				conn.disconnect();
			mConnection = null;
		}
	}

	@Override
	public String toString() {
		return "WebServiceThread(" + mUrl + ")";
	}
}
