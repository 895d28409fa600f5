/*
 * Stand-in for the video platform SDK's client: open() makes a real TCP connection (3 s timeout)
 * and starts a reader thread; login() sends one line "LOGIN <user> <pass>". The reader turns each
 * "LOGIN OK"/"LOGIN FAIL" reply into StateChange(GotMsg, LoginRespMsg) for every listener (on the
 * reader thread); a connection dropped by the other side reports DisConnected.
 */
package com.androidapi.client;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import SuperSight.Phone.Common.LoginRespMsg;

public class SimpleAndroidClient {
	private static final int CONNECT_TIMEOUT = 3000;

	private final List<IClientStatusListener> listeners = new CopyOnWriteArrayList<IClientStatusListener>();
	private Socket socket;
	private PrintWriter out;

	public SimpleAndroidClient(Context context) {
	}

	public void addStatusListener(IClientStatusListener listener) {
		listeners.add(listener);
	}

	public synchronized boolean open(String host, int port) {
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
		} catch (IOException e) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
			return false;
		}
		socket = s;
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read(s);
			}
		}, "ClientReader");
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	/** 发送登录请求，发出即返回 true；第三个参数这里不用 */
	public synchronized boolean login(String user, String password, boolean flag) {
		if (out == null) {
			return false;
		}
		out.println("LOGIN " + user + " " + password);
		return !out.checkError();
	}

	public synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		socket = null;
		out = null;
	}

	private void read(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("LOGIN ")) {
					report(StatusTypez.GotMsg, new LoginRespMsg("LOGIN OK".equals(line.trim())));
				}
			}
		} catch (IOException ignored) {
		}
		boolean dropped;
		synchronized (this) {
			//自己 close 的不算断开
			dropped = socket == s;
			if (dropped) {
				close();
			}
		}
		if (dropped) {
			report(StatusTypez.DisConnected, null);
		}
	}

	private void report(StatusTypez status, Object obj) {
		for (IClientStatusListener l : listeners) {
			l.StateChange(status, obj);
		}
	}
}
