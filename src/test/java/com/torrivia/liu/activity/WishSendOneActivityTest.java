/*
 * Exercises step 1 of sending a wish: picking a greeting from categories, playing it, or recording
 * one's own and uploading it. The setup replaces the media player and the microphone, and every
 * created MediaPlayer is captured in a field so the tests can inspect it. open fetches the first
 * song of category 1 from the backend and waits for the greeting list to fill. record drives the
 * record button and watches the raw file in the recordings directory. row lays out a RecyclerView
 * so that its view holders exist.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.utils.AudioFileFunc;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WishSendOneActivityTest {

	/**
	 * The most recently created player; tests read it after a tap to see what is being played.
	 */
	private MediaPlayer player;

	@Before
	public void host() throws Exception {
		Backend.server();
		// The host's speaker plays every stream for 5 s; its microphone gives 8 kHz 16-bit silence in real time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Captures each player as it is created, so the tests reach the activity's own instance.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] b, int offset, int size, boolean blocking) {
				try {
					// 8 kHz at 16 bits is 16 bytes a millisecond, so sleeping size/16 ms paces
					// reads in real time; a 3200-byte read takes 200 ms.
					Thread.sleep(size / 16);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
	}

	@After
	public void unplugAndCloseWindows() {
		// The audio source is set through a static call, so it is cleared here to keep it out of
		// later tests.
		ShadowAudioRecord.clearSource();
		Backend.closeWindows();
	}

	@Test
	public void chooseAGreetingPlayPauseAndGoOn() throws Exception {
		WishSendOneActivity one = open();
		RecyclerView categories = one.findViewById(R.id.bigcategorylist);
		assertEquals("专属", text(row(categories, 0), R.id.home_middle_title));
		assertEquals("问候", text(row(categories, 1), R.id.home_middle_title));
		// the chosen category is marked
		Drawable marked = ((ImageView) row(categories, 1).findViewById(R.id.home_img_bg)).getDrawable();
		// The mark is the second layer of the item's drawable; a bitmap there shows that category
		// 1 is the selected one.
		assertNotNull(((BitmapDrawable) ((LayerDrawable) marked).getDrawable(1)).getBitmap());
		assertEquals("祝福: 你好，有人想你了", text(one, R.id.sendonebefwishname));
		// Tapping greeting 1 replaces the default first greeting shown as chosen.
		row(one.findViewById(R.id.sendonewishlist), 1).performClick();
		assertEquals("祝福: 家人的问候", text(one, R.id.sendonebefwishname));

		// The play button toggles. The first tap plays the chosen greeting's stream and the second
		// pauses the same player; idling runs the prepare step so playback can start.
		one.findViewById(R.id.sendoneplaybutton).performClick();
		idle();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(Constant.URL.ROOT + "files/song.mp3"), shadowOf(player).getDataSource());
		one.findViewById(R.id.sendoneplaybutton).performClick();
		assertFalse(player.isPlaying());

		// Recording needs a user: the login page opens and nothing is recorded.
		one.findViewById(R.id.recordbtn).performClick();
		assertEquals(View.VISIBLE, one.findViewById(R.id.sendonerecordyout).getVisibility());
		// With no user, tapping record opens login instead of recording, and the title keeps its
		// prompt.
		assertEquals(LoginMainActivity.class.getName(), Backend.click(one, R.id.sendonerecbtn).getComponent().getClassName());
		assertEquals("亲自录祝福, 效果更好哦 ^_^", text(one, R.id.sendonerectitle));
		one.findViewById(R.id.recordbtn).performClick();
		assertEquals(View.GONE, one.findViewById(R.id.sendonerecordyout).getVisibility());

		// Next passes on the greeting chosen above as swish and the song as wish; s3 and w1 are
		// those items' ids in the backend data.
		Intent two = Backend.click(one, R.id.sendonenextbtn);
		assertEquals(WishSendTwoActivity.class.getName(), two.getComponent().getClassName());
		assertEquals("s3", ((Wish) two.getSerializableExtra("swish")).bi);
		assertEquals("w1", ((Wish) two.getSerializableExtra("wish")).bi);
	}

	@Test
	public void recordListenDeleteThenRecordAgainAndSaveItAsMyGreeting() throws Exception {
		Backend.register();
		WishSendOneActivity one = open();
		RecyclerView categories = one.findViewById(R.id.bigcategorylist), greetings = one.findViewById(R.id.sendonewishlist);
		// No recordings yet: 专属 lists nothing.
		row(categories, 0).performClick();
		// Switching category reloads the greeting list asynchronously, so item counts are polled.
		Backend.waitUntil(() -> greetings.getAdapter().getItemCount() == 0);
		row(categories, 1).performClick();
		Backend.waitUntil(() -> greetings.getAdapter().getItemCount() == 2);
		one.findViewById(R.id.recordbtn).performClick();
		File mp3 = record(one, 2);
		// The two seconds of looper time passed in record show as the elapsed time.
		assertEquals("00：02", text(one, R.id.sendonerectime));
		assertEquals("录制完成, 可点击试听", text(one, R.id.sendonerectitle));
		assertEquals("祝福: 录制祝福，暂未上传", text(one, R.id.sendonebefwishname));
		assertTrue(mp3.length() > 0);
		// After a recording, the same button plays it back, from the mp3 file on disk rather than
		// a URL.
		one.findViewById(R.id.sendonerecbtn).performClick();
		idle();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(player).getDataSource());

		// Delete drops the recording: save hides and the title returns to its prompt.
		one.findViewById(R.id.sendonerecdelete).performClick();
		assertEquals(View.INVISIBLE, one.findViewById(R.id.sendonerecsave).getVisibility());
		assertEquals("亲自录祝福, 效果更好哦 ^_^", text(one, R.id.sendonerectitle));

		// The saved greeting is named after the mp3 file's base name.
		String name = record(one, 1).getName().replace(".mp3", "");
		one.findViewById(R.id.sendonerecsave).performClick();
		Backend.toast("祝福上传成功，已保存到“专属”中");
		// After the upload, the recording becomes the chosen greeting under that name.
		assertEquals("祝福: 专属祝福 " + name, text(one, R.id.sendonebefwishname));

		// The recording is now listed under 专属.
		row(categories, 0).performClick();
		Backend.waitUntil(() -> greetings.getAdapter().getItemCount() == 1);
		assertEquals("专属祝福 " + name, text(row(greetings, 0), R.id.beforewishtitle));
		Intent two = Backend.click(one, R.id.sendonenextbtn);
		// Next now passes on the uploaded recording as the greeting.
		assertEquals("专属祝福 " + name, ((Wish) two.getSerializableExtra("swish")).bn);
	}

	@Test
	public void aFailedUploadSaysSoAndKeepsTheRecording() throws Exception {
		// a user the server no longer knows
		UserInfo gone = new UserInfo();
		gone.ui = "gone";
		JamendoApplication.getInstance().setUserInfo(gone);
		WishSendOneActivity one = open();
		one.findViewById(R.id.recordbtn).performClick();
		record(one, 1);
		// Save uploads the recording, and the server refuses the unknown user with the toast
		// below.
		one.findViewById(R.id.sendonerecsave).performClick();
		Backend.toast("用户不存在");
		idle();
		// On failure the upload dialog is dismissed, and the recording stays unsaved with save
		// still offered.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("录制完成, 可点击试听", text(one, R.id.sendonerectitle));
		assertEquals("祝福: 录制祝福，暂未上传", text(one, R.id.sendonebefwishname));
		assertEquals(View.VISIBLE, one.findViewById(R.id.sendonerecsave).getVisibility());
	}

	/** Taps record, lets s seconds pass once the microphone has given sound, taps stop; returns the mp3. */
	private static File record(WishSendOneActivity one, int s) throws Exception {
		// The recordings directory is the parent of any AMR path, so the name passed here does not
		// matter.
		File dir = new File(AudioFileFunc.getAMRFilePath("x")).getParentFile();
		one.findViewById(R.id.sendonerecbtn).performClick();
		assertEquals("专属祝福正在录制中", text(one, R.id.sendonerectitle));
		// A one-element array lets the lambda hand back the file it found.
		File[] raw = new File[1];
		Backend.waitUntil(() -> {
			File[] l = dir.listFiles((d, n) -> n.endsWith(".raw"));
			// A raw file with data means the microphone has started delivering. Only then is time
			// advanced, so the elapsed time counts from real sound.
			return l != null && l.length > 0 && (raw[0] = l[0]).length() > 0;
		});
		// Advancing the main looper by s seconds runs the activity's timer ticks without waiting
		// in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
		one.findViewById(R.id.sendonerecbtn).performClick();
		// Stopping turns the raw file into an mp3 at the same path and removes the raw file.
		assertFalse(raw[0].exists());
		return new File(raw[0].getPath().replace(".raw", ".mp3"));
	}

	/** Step 1 as a wish's 送 button opens it, for the first birthday song; after its greetings are in. */
	private WishSendOneActivity open() throws Exception {
		// The song is the first item of the backend's first page for category 1, as the wish list
		// would show it.
		Wish song = new Gson().fromJson(Backend.post("WCategoryWishServlet", "ci", "1", "cp", "1"), HomeWishModel.class).list.get(0);
		Intent intent = new Intent(JamendoApplication.getInstance(), WishSendOneActivity.class);
		intent.putExtra("wish", song);
		WishSendOneActivity one = Robolectric.buildActivity(WishSendOneActivity.class, intent).setup().get();
		RecyclerView greetings = one.findViewById(R.id.sendonewishlist);
		// Greetings load asynchronously after setup; waiting for at least one lets tests rely on
		// the default greeting.
		Backend.waitUntil(() -> greetings.getAdapter().getItemCount() > 0);
		assertEquals("歌曲: " + song.bn, text(one, R.id.toptitleview));
		return one;
	}

	/** The list row at position p, laid out on a tall screen. */
	private static View row(RecyclerView list, int p) {
		// Idling first applies pending adapter changes. The explicit measure and layout at 1000 by
		// 2000 create holders for every row that fits, because findViewHolderForAdapterPosition
		// finds none for rows that are not laid out.
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		return list.findViewHolderForAdapterPosition(p).itemView;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
