/*
 * Stand-in for the video platform server (the real one can't be had): TCP on 127.0.0.1:port, a
 * thread per client, one line per request. "LOGIN <user> <pass>" is answered "LOGIN OK" when the
 * account is in the classpath file video-accounts.properties (user=password), else "LOGIN FAIL";
 * any other line gets "ERROR".
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoPlatformServer {
	private final ServerSocket server;
	private final Properties accounts = new Properties();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();

	private VideoPlatformServer(int port) throws IOException {
		try (InputStream in = VideoPlatformServer.class.getResourceAsStream("/video-accounts.properties")) {
			accounts.load(new InputStreamReader(in, "UTF-8"));
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
	}

	/** 开始监听后返回 */
	public static VideoPlatformServer start(int port) {
		try {
			final VideoPlatformServer s = new VideoPlatformServer(port);
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					s.accept();
				}
			}, "VideoPlatformServer");
			t.setDaemon(true);
			t.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException("video platform server: port " + port, e);
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Socket c : clients) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
		clients.clear();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Socket c = server.accept();
				clients.add(c);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(c);
					}
				}, "VideoPlatformClient");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				//关闭后退出
			}
		}
	}

	private void serve(Socket c) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(new OutputStreamWriter(c.getOutputStream(), "UTF-8"), true);
			String line;
			while ((line = in.readLine()) != null) {
				String[] p = line.trim().split(" ");
				if (p.length == 3 && p[0].equals("LOGIN")) {
					out.println(p[2].equals(accounts.getProperty(p[1])) ? "LOGIN OK" : "LOGIN FAIL");
				} else {
					out.println("ERROR");
				}
			}
		} catch (IOException ignored) {
		} finally {
			clients.remove(c);
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
