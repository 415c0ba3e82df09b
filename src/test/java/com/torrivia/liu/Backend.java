package com.torrivia.liu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.torrivia.liu.activity.HomeActivity;
import com.torrivia.liu.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import vkcrm.VkcrmServer;

/** The backend stand-in, started once on the loopback address that vkcrm.host names, and a wait for the app's replies. */
public final class Backend {
	private static VkcrmServer server;
	private static final List<HomeActivity> homes = new ArrayList<HomeActivity>();
	private static Application watched;

	public static synchronized VkcrmServer server() throws Exception {
		if (watched != RuntimeEnvironment.getApplication()) {
			watched = RuntimeEnvironment.getApplication();
			watched.registerActivityLifecycleCallbacks(new Watcher());
		}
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

	/**
	 * Stops the home tab of each home screen this test opened, as leaving the tab does: its banner ticker runs on a
	 * thread of its own and would otherwise post into the next test.
	 */
	public static void leaveHome() {
		for (HomeActivity home : homes) {
			for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
				if (fragment instanceof HomeFragment) {
					fragment.onStop();
				}
			}
		}
		homes.clear();
	}

	private static class Watcher implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
			if (activity instanceof HomeActivity) {
				homes.add((HomeActivity) activity);
			}
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}

	private Backend() {
	}
}
