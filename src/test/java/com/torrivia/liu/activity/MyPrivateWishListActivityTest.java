/*
 * Tests the list of a user's private recordings. record uploads a file for the user as the send
 * screen does and registers its stream with the media player; the activity then lists the two
 * recordings, and tapping a row plays or stops it through the shared PlayerEngine. A left swipe
 * reveals a delete button. Deleting is tried twice: with the server down nothing changes, and with
 * the server up the row goes and the server no longer lists that recording.
 */
package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.utils.UploadUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyPrivateWishListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	/** A recording of the user as the send screen uploads it; its stream is made playable. */
	private static void record(String ui, String name) throws Exception {
		File file = File.createTempFile("record", ".mp3");
		Files.write(file.toPath(), "mp3".getBytes("UTF-8"));
		// The upload's JSON reply is read as a Wish, and its fp is the stored file's path on the
		// server.
		Wish w = new Gson().fromJson(UploadUtil.uploadMedia(file, Constant.URL.URL_UPLOAD_RECORDFILE, ui, name, "3"), Wish.class);
		// ShadowMediaPlayer only plays sources it has info for; registering ROOT plus fp with a
		// length of 3000 ms lets the player prepare and play this stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.URL.ROOT + w.fp), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void myRecordingsAreListedPlayedAndSwipedAwayToDelete() throws Exception {
		UserInfo user = Backend.register();
		record(user.ui, "妈妈");
		record(user.ui, "爸爸");

		MyPrivateWishListActivity a = Robolectric.buildActivity(MyPrivateWishListActivity.class,
				new Intent(JamendoApplication.getInstance(), MyPrivateWishListActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.myprivatewishlist);
		Backend.waitUntil(() -> list.getCount() == 2);
		// Listing is asynchronous; idling after the count is reached lets the rows be laid out, so
		// getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idle();
		// bn holds the recording's name after a fixed prefix.
		assertEquals("专属祝福 妈妈", ((Wish) list.getItemAtPosition(0)).bn);

		PlayerEngine engine = HomeFragment.getPlayerEngine();
		// Tapping a row plays it and selects its index in the playlist; tapping the same row again
		// stops it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(engine.isPlaying());
		assertEquals(1, engine.getPlaylist().getSelectedIndex());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(engine.isPlaying());

		// swiped left, the row shows 删除
		View row = list.getChildAt(0);
		// The swipe starts 20 px from the row's right edge and moves 40 px left every 10 ms, ten
		// times, ending 400 px left at 200 ms.
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 400, y, 0));
		// A second of idling lets the row's scroll settle before it is measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View delete = row.findViewById(R.id.sildedeleteview);
		// The row has scrolled by exactly the delete view's width, so the button is fully shown.
		assertTrue(row.getScrollX() > 0 && row.getScrollX() == delete.getWidth());
		// with the server down the tap says so and the row stays
		Backend.server().down = true;
		try {
			delete.performClick();
			Backend.toast("连接服务器失败，请检查网络");
		} finally {
			Backend.server().down = false;
		}
		// The failed delete left both rows.
		assertEquals(2, list.getCount());
		delete.performClick();
		// The successful delete reloads the list with one row, the one named 爸爸.
		Backend.waitUntil(() -> list.getCount() == 1);
		assertEquals("专属祝福 爸爸", ((Wish) list.getItemAtPosition(0)).bn);
		// the row left plays its own recording
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The remaining row's track streams from ROOT plus its own fp, not from the deleted file's
		// path.
		assertEquals(Constant.URL.ROOT + ((Wish) list.getItemAtPosition(0)).fp, engine.getPlaylist().getSelectedTrack().getTrack().getStream());
		// Page 1 of the user's private wishes, asked for straight from the server, no longer names
		// the deleted recording.
		assertFalse(Backend.post("WMyWishServlet", "ui", user.ui, "tp", "private", "cp", "1").contains("妈妈"));
	}
}
