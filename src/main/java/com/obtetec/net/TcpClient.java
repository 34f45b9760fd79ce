/*
 * Keeps a TCP connection to mHost:mPort alive on its own thread. Received bytes go to an optional
 * ITcpClient, and writes are sent through a SocketWriter running on a second thread. Each
 * connectAndRun pass replaces the writer and the socket and reads until the peer closes; run then
 * waits 3 s and reconnects. An IOException, any other exception, or abort() ends the loop. The
 * finally block then releases the writer and socket and reports the disconnect, and mStopped is
 * set last so L can tell the client is finished.
 */
package com.obtetec.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpClient extends Thread {

	public static interface ITcpClient {
		public void evtTcpClientReader(TcpClient wt, byte[] buf, int len);
		public void evtTcpClientDisconnected(TcpClient wt, boolean abort);
	}

	public volatile ITcpClient mITcpClient;
	public volatile Socket mSocket = null;
	public volatile SocketWriter mWriter = null;
	public volatile String mHost;
	public volatile int mPort;
	public volatile boolean mAbort = false;
	public volatile boolean mStopped = false;

	public TcpClient(ITcpClient iTcpClient, String host, int port) {
		mHost = host;
		mPort = port;
		mITcpClient = iTcpClient;
		mStopped = false;
	}

	/**
	 * Write failures, including having no writer yet, are printed and swallowed.
	 */
	public final void write_(byte [] buf) {
		try {
			mWriter.write(buf);
		} catch (Exception ex) {
			System.out.printf("TcpClient: write_ %s%n", ex.toString());
		}
	}

	/**
	 * An unsupported charset makes getBytes throw, and the text is dropped without notice.
	 */
	public void write(String text, String charSet) {
		try {
			byte[] buf = text.getBytes(charSet);
			write_(buf);
		} catch (Exception ex) {

		}
	}

	public void write(String text) {
		write(text, "UTF-8");
	}

	public boolean isStopped() {
		return mStopped;
	}

	public final void connectAndRun() throws Exception {
		// close previous instance if exists
		try {
			if (mWriter != null)
				mWriter.abort();
		} catch (Exception ex) {
			System.out.printf("%s: mWriter.abort(): %s%n", TcpClient.class.getName(), ex.toString());
		}

		// create new instance always
		mWriter = new SocketWriter();
		System.out.printf("TcpClient: new mWriter()%n");

		InputStream inputStream;

		// close previous instance if exists
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (Exception ex) {
			System.out.printf("%s: mSocket.close(): %s%n", TcpClient.class.getName(), ex.toString());
		}

		System.out.printf("TcpClient: connectAndRun()%n");

		// create new instance always
		synchronized (this) {
			if (mAbort)
				return;
			mSocket = new Socket();
		}

		// connect to host
		try {
			SocketAddress sockaddr = new InetSocketAddress(mHost, mPort);
			// Waits up to 20000 ms. A failed connect returns normally, so run treats it like a
			// broken link and retries after 3 s.
			mSocket.connect(sockaddr, 20000);
			System.out.printf("TcpClient: connected%n");
			mWriter.setSocket(mSocket);
			System.out.printf("TcpClient: mWriter.setSocket()%n");
			inputStream = mSocket.getInputStream();
			System.out.printf("TcpClient: getInputStream()%n");
			(new Thread(mWriter)).start();
			System.out.printf("TcpClient: Writer thread started%n");
		} catch (Exception e) {
			StackTraceElement stack[] = e.getStackTrace();
			System.out.printf("[%s.%s.%d] %s%n",
					stack[1].getFileName().split("\\.")[0], stack[1].getMethodName(), stack[1].getLineNumber(), e.toString());
			return;
		}

		// read until the connection is closed
		byte[] buf = new byte[1024];
		for (;;) {
			// An IOException here leaves connectAndRun and stops the thread with no retry, while
			// end of stream (-1) only triggers a reconnect.
			int len = inputStream.read(buf);
			if (len < 0)
				break;
			if (mITcpClient != null) {
				mITcpClient.evtTcpClientReader(this, buf, len);
			}
		}
		System.out.printf("TcpClient: quit reader loop%n");
	}

	@Override
	public void run() {
		try {
			while (true) {
				if (mAbort) {
					if (!mAbort) {
						System.out.printf("%s: Server closed connection unexpectedly.%n", TcpClient.class.getName());
					}
					break;
				}
				try {
					connectAndRun();
					System.out.printf("TcpClient: link broken, wait...%n");
					try {
						sleep(3000);
					} catch (Exception ex) { }
					System.out.printf("TcpClient: link broken, done%n");
				} catch (IOException ioe) {
					System.out.printf("%s: Unexpected I/O error: %s%n", TcpClient.class.getName(), ioe.toString());
					break;
				} catch (Exception ex) {
					System.out.printf("%s: Exception error: %s%n", TcpClient.class.getName(), ex.toString());
					break;
				}
			}
		} finally {
			if (mWriter != null) {
				try {
					mWriter.abort();
					mWriter = null;
				} catch (Exception ex) { }
			}
			if (mAbort) {
				System.out.printf(
					"%s: connection aborted, shutting down.", TcpClient.class.getName());
			}
			try {
				mSocket.close();
				mSocket = null;
			} catch (Exception ex) { }
			if (mITcpClient != null) {
				mITcpClient.evtTcpClientDisconnected(this, mAbort);
			}
		}
		mStopped = true;
	}

	public synchronized void abort() {
		// Set first so that run's loop exits. Shutting down the socket input ends the blocked
		// read; run then sleeps 3 s, sees mAbort and shuts down. Errors from a missing or already
		// closed socket are ignored.
		mAbort = true;
		try {
			mSocket.shutdownOutput();
		} catch (Exception ex) { }
		try {
			mSocket.shutdownInput();
		} catch (Exception ex) { }
		try {
			mSocket.close();
		} catch (Exception ex) { }
	}

}
