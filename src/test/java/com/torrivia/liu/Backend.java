package com.torrivia.liu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.activity.MainActivity;
import com.torrivia.liu.activity.RegActivity;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.UserInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import vkcrm.VkcrmServer;

/** The backend stand-in, started once on the loopback address that vkcrm.host names, a wait for the app's replies, and what the tests do with both. */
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

	/**
	 * Runs the main looper until the condition holds: replies arrive on worker threads and are handed to it. A view the
	 * condition reads may not be there yet: until the time is up, a failing condition counts as not holding.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the replies on their way have come and been handed to the app. */
	public static void settle() throws Exception {
		waitUntil(() -> AjaxCallback.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list scrolled to its end and come to rest: PullToRefresh then asks for the next page. */
	public static void scrollToEnd(PullToRefreshListView v) {
		ListView l = v.getRefreshableView();
		v.onScroll(l, 0, l.getCount(), l.getCount());
		v.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** A finger pulls the list up from its end and lets go. */
	public static void pullUp(PullToRefreshListView v) {
		v.getRefreshableView().setSelection(v.getRefreshableView().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 1200, 0));
	}

	/** Waits until the latest toast says text. */
	public static void toast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Posts the form kv (name, value, name, value, ...) to the servlet; the reply's text. */
	public static String post(String servlet, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL.DOMAIN + servlet).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(UTF_8));
		return new String(c.getInputStream().readAllBytes(), UTF_8);
	}

	/** A new user, with a phone number of its own from the clock, registered on the server with the code it sent, then set as the app's user. */
	public static UserInfo register() throws Exception {
		String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
		server();
		post("WVerifyCodeServlet", "ln", phone);
		UserInfo user = new Gson().fromJson(post("WRegisterServlet", "ln", phone, "pw", "x", "vc", server().codeFor(phone)), UserInfo.class);
		JamendoApplication.getInstance().setUserInfo(user);
		return user;
	}

	/** Registers through the register screen, which logs the user in; the screen, finished. */
	public static RegActivity registerOnScreen(String phone, String password) throws Exception {
		server();
		RegActivity reg = Robolectric.setupActivity(RegActivity.class);
		type(reg, R.id.login_et_phone, phone);
		reg.findViewById(R.id.login_btn_check).performClick();
		waitUntil(() -> server().codeFor(phone) != null);
		type(reg, R.id.login_et_check, server().codeFor(phone), R.id.login_et_password, password);
		reg.findViewById(R.id.reg_btn_enter).performClick();
		waitUntil(reg::isFinishing);
		return reg;
	}

	/** The app's start: the splash screen loads, then the intent it opens home with. */
	public static Intent launch() throws Exception {
		server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The host's speaker plays the wishes' song for 5 s. */
	public static void song() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.URL.ROOT + "files/song.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/** Starts the activity the intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** Taps v of a; the activity a then starts, if any. */
	public static Intent click(Activity a, View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	public static Intent click(Activity a, int id) {
		return click(a, a.findViewById(id));
	}

	/** Hands the result of from, finished, to the activity that started it. */
	public static void back(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Types the texts into the fields: id, text, id, text, ... */
	public static void type(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Closes the windows this test opened: replies and ticks still on their way when it ends then find no window to
	 * lay out, instead of running into the next test's start.
	 */
	public static void closeWindows() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			windows.removeView(windows.getRootView(name), true);
		}
	}

	private Backend() {
	}
}
