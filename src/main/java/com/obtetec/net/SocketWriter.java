/*
 * Sends bytes to a socket on its own thread: write queues a buffer, run takes the queue in order
 * and writes it out, until abort is called or a write fails.
 */
package com.obtetec.net;

import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public class SocketWriter implements Runnable {

	private static final byte[] STOP = new byte[0];

	public volatile Socket mSocket;
	public volatile boolean mAbort = false;
	private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();

	public void setSocket(Socket socket) {
		mSocket = socket;
	}

	public void write(byte[] buf) throws Exception {
		if (mAbort)
			throw new Exception("SocketWriter aborted");
		mQueue.put(buf);
	}

	public void abort() {
		mAbort = true;
		mQueue.offer(STOP);
	}

	@Override
	public void run() {
		try {
			OutputStream out = mSocket.getOutputStream();
			while (!mAbort) {
				byte[] buf = mQueue.take();
				if (buf == STOP)
					break;
				out.write(buf);
				out.flush();
			}
		} catch (Exception ex) {
			System.out.printf("SocketWriter: %s%n", ex.toString());
		}
		mAbort = true;
	}
}
