/*
 * Debug logger: every message goes to standard output, and also to a TcpClient when one has been
 * placed in mTcpClient. The msg overloads prefix the caller's file, method and line, taken from a
 * stack trace.
 */
package com.obtetec.net;

import java.util.Formatter;

public final class L {
	public static volatile TcpClient mTcpClient;
	public static volatile String mHost = "127.0.0.1";
	public static volatile int mPort = 12014;

	public static void abortConnection() {
		if (mTcpClient == null)
			return;
		try {
			mTcpClient.abort();
		} catch (Exception ex) {

		}
		mTcpClient = null;
	}

	public static void out(String msg) {
		System.out.print(msg);
		TcpClient client = mTcpClient;
		if (client == null)
			return;

		// A stopped client is replaced by a fresh one to mHost:mPort, and the current message then
		// reaches standard output only.
		if (client.isStopped()) {
			synchronized (L.class) {
				if (mTcpClient != client)
					return;
				abortConnection();
				client = new TcpClient(null, mHost, mPort);
				mTcpClient = client;
				System.out.printf("L: out %s:%d%n", mHost, mPort);
				client.start();
			}
		} else {
			client.write(msg);
		}
	}

	public static void msg(String msg, Throwable ex) {
		// Frame 1 of ex is the method that called the one where ex was created, not necessarily
		// the caller of msg.
		StackTraceElement stack[] = ex.getStackTrace();
		out("[" + stack[1].getFileName().split("\\.")[0] + "."
				+ stack[1].getMethodName() + "." + stack[1].getLineNumber() + "] "
				+ msg + ex.toString() + "\n");
	}

	public static void msg(String msg) {
		// Frame 0 is msg itself, so frame 1 is its caller.
		StackTraceElement stack[] = new Throwable().getStackTrace();
		out("[" + stack[1].getFileName().split("\\.")[0] + "."
				+ stack[1].getMethodName() + "." + stack[1].getLineNumber() + "] "
				+ msg);
	}

	public static void msg(String fmt, Object... args) {
		StackTraceElement stack[] = new Throwable().getStackTrace();
		Formatter fp = new Formatter();
		fp.format("[%s.%s.%d] ", stack[1].getFileName().split("\\.")[0],
				stack[1].getMethodName(), stack[1].getLineNumber());
		fp.format(fmt, args);
		out(fp.toString());
		fp.close();
	}

}
