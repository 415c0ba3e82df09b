package com.torrivia.liu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import vkcrm.VkcrmServer;

/** The backend stand-in, started once on the loopback address that vkcrm.host names, and a wait for the app's replies. */
public final class Backend {
	private static VkcrmServer server;

	public static synchronized VkcrmServer server() throws Exception {
		if (server == null) {
			String host = System.getProperty("vkcrm.host");
			server = new VkcrmServer();
			server.start(Integer.parseInt(host.substring(host.indexOf(':') + 1)));
		}
		return server;
	}

	/** Runs the main looper until the condition holds: replies arrive on worker threads and are handed to it. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	private Backend() {
	}
}
