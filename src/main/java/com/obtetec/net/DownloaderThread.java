/*
 * Downloads a URL on its own thread and streams the bytes to an IDownloader in chunks the size of
 * mData. stat names the step in progress. Each finished step is announced with dwlEvent, and any
 * exception is reported once through dwlError along with the step it broke in.
 */
package com.obtetec.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class DownloaderThread extends Thread {

	public static interface IDownloader {
		public void dwlEvent(DownloaderThread obj, DownloaderThread.State what);
		public void dwlError(DownloaderThread obj, DownloaderThread.State what, Exception ex);
		public void dwlReader(DownloaderThread obj, byte [] buf, int len);
	}

	public static enum State {
		NULL, INIT_URL, OPEN_CONNECTION, CONNECT,
		GET_CONTENT_LENGTH, INPUT_STREAM_READY, DISCONNECT
	}

	public String mUrl;
	public IDownloader mIDwl;
	public byte [] mData;
	public volatile boolean mAbort;
	public boolean mIsHttp;
	public int mReadTimeout;
	public int mConnectionTimeout;

	@Override
	public void run() {
		InputStream input = null;
		State stat = State.NULL;
		try {
			stat = State.INIT_URL;
			URL url = new URL(mUrl);
			mIDwl.dwlEvent(this, stat);

			stat = State.OPEN_CONNECTION;
			// Passing false opens the connection with Proxy.NO_PROXY, which bypasses any system
			// proxy.
			URLConnection connection = openConnection(url, false);
			mIDwl.dwlEvent(this, stat);

			connection.setConnectTimeout(mConnectionTimeout);
			connection.setReadTimeout(mReadTimeout);

			stat = State.CONNECT;
			// connect
			connection.connect();
			mIDwl.dwlEvent(this, stat);

			// check http status code
			if(mIsHttp){
				final int response = ((HttpURLConnection)connection).getResponseCode();
				if (response != HttpURLConnection.HTTP_OK) {
					throw new Exception("Invalid HTTP status " + response);
				}
			}

			// content length is queried but not used
			stat = State.GET_CONTENT_LENGTH;
			connection.getContentLength();
			mIDwl.dwlEvent(this, stat);

			stat = State.INPUT_STREAM_READY;
			// download the file
			input = new BufferedInputStream(connection.getInputStream());
			mIDwl.dwlEvent(this, stat);

			while (true) {
				// mData must be allocated by the caller and is reused for every chunk, so
				// dwlReader has to consume the bytes before it returns.
				int count = input.read(mData);
				if (count == -1)
					break;
				mIDwl.dwlReader(this, mData, count);
				// An abort is seen only after a chunk has been delivered, and the run still ends
				// with the DISCONNECT event.
				if (mAbort)
					break;
			}

			stat = State.DISCONNECT;
			input.close();
			mIDwl.dwlEvent(this, stat);
		} catch (Exception ex) {
			mIDwl.dwlError(this, stat, ex);
		} finally {
			if (input != null) {
				try { input.close(); } catch (Exception ex2) { }
			}
		}
	}
	
	public final URLConnection openConnection(URL url, boolean useProxy) throws IOException{
		return useProxy ? url.openConnection() : url.openConnection(Proxy.NO_PROXY);
	}

}
