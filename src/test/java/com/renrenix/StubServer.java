package com.renrenix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the stand-in servers of stubs/ once for the test JVM, and points the app's hosts at them
 * through the system properties that API and VkAPI read.
 */
public class StubServer {

	public static synchronized String url() {
		String port = System.getProperty("renrenix.port");
		if (port == null) {
			try {
				final Process process = new ProcessBuilder("bash", "stubs/start.sh", "0").redirectErrorStream(true).start();
				String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
				port = line.substring(line.indexOf('=') + 1).trim();
				Runtime.getRuntime().addShutdownHook(new Thread() {
					@Override
					public void run() {
						process.destroy();
					}
				});
			} catch (Exception e) {
				throw new IllegalStateException("stubs/start.sh did not start", e);
			}
			String url = "http://127.0.0.1:" + port;
			System.setProperty("renrenix.port", port);
			System.setProperty("renrenix.api", url + "/api");
			System.setProperty("renrenix.auth", url + "/auth");
			System.setProperty("renrenix.vk", url + "/vk/method/");
		}
		return "http://127.0.0.1:" + port;
	}
}
