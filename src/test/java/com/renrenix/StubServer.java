package com.renrenix;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the stand-in servers of stubs/ once for the test JVM, and points the app's hosts at them
 * through the system properties that API and VkAPI read.
 */
public class StubServer {

	/** Kept in the system properties, which every Robolectric sandbox of the JVM shares. */
	private static final String PROCESS = "renrenix.process";

	public static String url() {
		synchronized (System.getProperties()) {
			return start();
		}
	}

	private static String start() {
		String port = System.getProperty("renrenix.port");
		Process process = (Process) System.getProperties().get(PROCESS);
		if (process == null || !process.isAlive()) {
			try {
				process = new ProcessBuilder("bash", "stubs/start.sh", port == null ? "0" : port).redirectErrorStream(true).start();
				String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
				port = line.substring(line.indexOf('=') + 1).trim();
				System.getProperties().put(PROCESS, process);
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

	/** The body of a GET of this path on the stub server. */
	public static String get(String path) throws Exception {
		java.util.Scanner in = new java.util.Scanner(new java.net.URL(url() + path).openStream(), "UTF-8").useDelimiter("\\A");
		String body = in.hasNext() ? in.next() : "";
		in.close();
		return body;
	}

	/**
	 * Stops the servers; the next url() starts them again on the same port, with no state. They
	 * also stop by themselves when their input closes, which the end of this JVM does.
	 */
	public static void stop() {
		Process process = (Process) System.getProperties().get(PROCESS);
		if (process != null) {
			try {
				process.getOutputStream().close();
			} catch (java.io.IOException e) {
				process.destroy();
			}
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
