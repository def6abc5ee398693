/*
 * Runs a Python HTTP server for the whole JUnit run and destroys it when the run ends. start()
 * takes the port from stub.port, else http.proxyPort, and returns early when none is set, a server
 * is already held or the port already accepts connections.
 */
package com.bratalix.englishbook;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;

/**
 * Starts the stand-in server (stubs/server.py) on the port that the test JVM uses as its HTTP
 * proxy before the tests, and stops it after them.
 */
public class StubServerListener extends RunListener {
	private static Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		start();
	}

	@Override
	public void testRunFinished(Result result) {
		if (server != null) {
			server.destroy();
			server = null;
		}
	}

	static synchronized void start() throws Exception {
		String port = System.getProperty("stub.port", System.getProperty("http.proxyPort"));
		if (server != null || port == null || reachable(port)) {
			return;
		}
		server = new ProcessBuilder("python3", "stubs/server.py", port)
				.directory(new File(System.getProperty("user.dir")))
				.redirectErrorStream(true)
				.redirectOutput(new File(System.getProperty("stub.log", "target/stub-server.log")))
				.start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls up to 100 times at 100 ms, about ten seconds, and returns even if the port never
		// answers.
		for (int i = 0; i < 100 && !reachable(port); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean reachable(String port) {
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(port))) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
