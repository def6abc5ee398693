package com.bratalix.englishbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;
import com.zentarel.volley.RequestManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Waits for replies that Volley and AsyncTask deliver on the main looper; counts Volley's threads;
 * gives the app one fixed reply in place of the stand-in server.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The live network threads of every Volley queue, the app's shared queue started first. */
	public static int volleyThreads() {
		RequestManager.mRequestQueue.getSequenceNumber();
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof NetworkDispatcher && t.isAlive()) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Runs the test with a server of its own as the HTTP proxy: it reads each request and answers
	 * it with reply (a whole HTTP response), then closes the connection.
	 */
	public static void withReply(String reply, Runnable test) throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = server.accept()) {
						readRequest(s.getInputStream());
						OutputStream out = s.getOutputStream();
						out.write(reply.getBytes(StandardCharsets.ISO_8859_1));
						out.flush();
					} catch (Exception e) {
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			String port = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
			try {
				test.run();
			} finally {
				System.setProperty("http.proxyPort", port);
			}
		}
	}

	/** Reads the request's head and its body of Content-Length bytes. */
	private static void readRequest(InputStream in) throws Exception {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				return;
			}
			head.append((char) c);
		}
		Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
		int left = m.find() ? Integer.parseInt(m.group(1)) : 0;
		while (left-- > 0 && in.read() >= 0) {
		}
	}
}
