/*
 * Checks the settings screen against the test server: logout, the update check with its download
 * dialog, and the about screen. The update tests raise the server's versionCode to 99 and point it
 * at an archive, or at none. They then press the dialog's positive button and read the outcome
 * from toasts and from whether an activity was started. The server's fields outlive a test, so
 * each test puts them back in finally.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static com.torrivia.liu.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Environment;

import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.utils.ResUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import vkcrm.VkcrmServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void logoutClearsTheUserAndTheSavedLoginSoTheNextStartDoesNotLogIn() throws Exception {
		Backend.registerOnScreen("13800006001", "pw");
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		set.findViewById(R.id.set_btn_out).performClick();
		// Logout starts the login screen, clears the application's user and empties the saved user
		// name.
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertNull(JamendoApplication.getInstance().getUserInfo(set, 1));
		assertEquals("", ResUtils.getSharedPreferencesValue(set, "jrhuserName", ""));

		// Backend.launch starts the app again; with the saved login cleared, no user is logged in
		// afterwards.
		Backend.launch();
		assertNull(JamendoApplication.getInstance().getUserInfo(set, 1));
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsWithProgressThenRefusesADownloadNotSignedLikeTheApp() throws Exception {
		VkcrmServer server = Backend.server();
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		set.findViewById(R.id.set_ly_update).performClick();
		// While the server's version is not newer, the check only toasts that the app is current.
		toast("当前已是最新版本");

		File apk = File.createTempFile("new", ".apk");
		byte[] bytes = new byte[50000];
		// 50000 bytes from a Random seeded with 7, the same on every run: content that is not an
		// archive signed like the app.
		new Random(7).nextBytes(bytes);
		Files.write(apk.toPath(), bytes);
		server.versionCode = 99;
		server.apk = apk;
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			set.findViewById(R.id.set_ly_update).performClick();
			Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The update dialog's positive button starts the download.
			dialog.findViewById(R.id.updata_apk_positive).performClick();
			ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
			toast("下载失败");
			// The progress reached 100, so the whole file came down before it was refused; no
			// install screen is started and settings stays open.
			assertEquals(100, pd.getProgress());
			assertNull(shadowOf(set).getNextStartedActivity());
			assertFalse(set.isFinishing());
		} finally {
			server.versionCode = 0;
			server.apk = null;
		}
	}

	@Test
	public void updateWithoutStorageOrWithoutAnArchiveFails() throws Exception {
		VkcrmServer server = Backend.server();
		server.versionCode = 99;
		try {
			SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
			// With external storage removed, pressing download ends in the SD card message.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
			set.findViewById(R.id.set_ly_update).performClick();
			Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updata_apk_positive).performClick();
			toast("SD卡失败");

			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// Clearing the shadow's record of alert dialogs makes the wait below see the new
			// dialog, not the one from the first click.
			ShadowAlertDialog.reset();
			set.findViewById(R.id.set_ly_update).performClick();
			Backend.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updata_apk_positive).performClick();
			// Storage is mounted but server.apk is null, so the download fails and nothing is
			// started.
			toast("下载失败");
			assertNull(shadowOf(set).getNextStartedActivity());
		} finally {
			server.versionCode = 0;
		}
	}

	@Test
	public void aboutShowsTheAppAndItsVersion() throws Exception {
		SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
		// Both screens show version 1.0, the about screen with a 版本 prefix.
		assertEquals("1.0", text(set, R.id.set_tv_version));
		set.findViewById(R.id.set_ly_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		assertEquals("版本 1.0", text(about, R.id.about_tv_version));
		assertEquals(about.getString(R.string.app_name), text(about, R.id.about_tv_name));
	}
}
