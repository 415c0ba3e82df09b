/*
 * Robolectric tests of the home screen: how it starts without a network, how back leaves the app,
 * and how an offered update is handled. Each test gets its intent from Backend.launch, which runs
 * the splash first. The server's down, versionCode and apk values and MainActivity's static fields
 * outlive a single test, so every test that changes them puts them back in a finally block.
 */
package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.utils.StorageHelper;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import vkcrm.VkcrmServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void noNetworkShowsThePanelWhoseButtonOpensSettingsAndResumeWithNetworkBuildsTheTabs() throws Exception {
		// a first start with no network at all: the splash's loads all fail, and it still opens home
		MainActivity.imageadvertModel = null;
		// The splash keeps what it loaded in static fields; nulling them makes home start as if
		// nothing had ever loaded.
		MainActivity.categoryModel = null;
		MainActivity.classicsCategoryModel = null;
		MainActivity.homeWishModel = null;
		// down is reset in finally, so a failing launch cannot leave the shared server refusing
		// requests in later tests.
		Backend.server().down = true;
		Intent intent;
		try {
			intent = Backend.launch();
		} finally {
			Backend.server().down = false;
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is saved before it is cleared, so the second half of the test
		// can restore the same one.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// setup() takes the activity through create, start and resume while no network is active,
		// so it shows the panel and hides the tab pager.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		HomeActivity home = c.get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.index_ly_show).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.index_fragment_show).getVisibility());
		home.findViewById(R.id.index_tv_set).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		shadowOf(cm).setActiveNetworkInfo(net);
		// Pausing and resuming makes home check the network again; with a network back, it hides
		// the panel and builds the pager with four tabs.
		c.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.index_ly_show).getVisibility());
		assertEquals(4, ((ViewPager) home.findViewById(R.id.index_fragment_show)).getAdapter().getCount());
		// the home tab opens without the splash's data: no hot wishes
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) home.findViewById(R.id.home_recycler_view)).getCount());
	}

	@Test
	public void backTwiceLeavesTheApp() throws Exception {
		HomeActivity home = Backend.start(Backend.launch());
		// The same ACTION_DOWN event is reused for both presses.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back only warns: onKeyDown consumes it, the toast appears and the activity
		// keeps running.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		Backend.toast("再按一次退出到桌面");
		assertFalse(home.isFinishing());
		SecurityManager old = System.getSecurityManager();
		// The second back calls System.exit; this manager permits everything else but throws from
		// checkExit, so the JVM keeps running and the exit status can be read from the message.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only when the second back made no exit attempt.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored even when the assertion fails, so later tests can
			// run normally.
			System.setSecurityManager(old);
		}
		assertTrue(home.isFinishing());
	}

	@Test
	public void startOffersTheUpdateAndRefusesADownloadNotSignedLikeTheApp() throws Exception {
		VkcrmServer server = Backend.server();
		// 3000 zero bytes are not a package signed like the app, and versionCode 99 makes the
		// server offer this file as a newer build.
		File apk = File.createTempFile("new", ".apk");
		Files.write(apk.toPath(), new byte[3000]);
		server.versionCode = 99;
		server.apk = apk;
		// Mounted external storage lets the download be written where the length check below looks
		// for it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			HomeActivity home = Backend.start(Backend.launch());
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updata_apk_positive).performClick();
			Backend.toast("下载失败");
			// The whole file arrives (3000 bytes) yet no activity is started, so the refusal
			// happens after the download, in the check on the file.
			assertEquals(3000, new File(StorageHelper.sCurDir, "guguyouli.apk").length());
			assertNull(shadowOf(home).getNextStartedActivity());
		} finally {
			// The server offers no update again and the static flag is cleared, so other tests
			// start without the dialog.
			server.versionCode = 0;
			server.apk = null;
			MainActivity.hasNewVersion = false;
		}
	}
}
