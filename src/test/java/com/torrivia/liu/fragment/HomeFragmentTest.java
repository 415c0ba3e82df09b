/*
 * Drives the home tab from launch: the ad banner, the category grids, the hot wish list with its
 * playback, favouring, and the update prompt. Each test goes through the start screen to the home
 * activity. It then taps views and checks the activity started, the shared player engine, or the
 * state stored on the backend. A song is set up before each test and windows are closed after.
 */
package com.torrivia.liu.fragment;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.HomeActivity;
import com.torrivia.liu.activity.LoginMainActivity;
import com.torrivia.liu.activity.MainActivity;
import com.torrivia.liu.activity.WishCategoryActivity;
import com.torrivia.liu.activity.WishListActivity;
import com.torrivia.liu.activity.WishSendOneActivity;
import com.torrivia.liu.domain.UserInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Before
	public void song() {
		Backend.song();
	}

	/** The start screen's loads, then the home screen it opens. */
	private static HomeActivity home() throws Exception {
		// launch gives the start screen and start follows it to home; idling lets the home views
		// bind their loaded data.
		HomeActivity home = Backend.start(Backend.launch());
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/**
	 * Taps the child at the given position and takes the activity it started, so each intent is
	 * consumed once.
	 */
	private static Intent tap(Activity a, int grid, int position) {
		AdapterView<?> v = a.findViewById(grid);
		v.performItemClick(v.getChildAt(position), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The resource the icon's bitmap was decoded from, 0 for none. */
	private static int res(ImageView v) {
		// A missing drawable counts as no bitmap, so a cleared icon gives 0.
		Bitmap b = v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
		return b == null ? 0 : shadowOf(b).getCreatedFromResId();
	}

	@Test
	public void bannerShowsTheAdsAndAnAppPageAdOpensItsWishList() throws Exception {
		HomeActivity home = home();
		ViewPager pager = home.findViewById(R.id.top_pager);
		LinearLayout dots = home.findViewById(R.id.pager_indicator);
		// Three ads give three pages and one dot each.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		// The current page's dot is orange and the others are gray.
		assertEquals(R.drawable.circle_orange, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.circle_gray, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// Tapping the banner's first attached page starts the wish list for category 1.
		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("ci"));
		WishListActivity list = Robolectric.buildActivity(WishListActivity.class, intent).setup().get();
		// More than one row means wishes have loaded past the header; the title and description
		// come from the category.
		Backend.waitUntil(() -> ((AdapterView<?>) list.findViewById(R.id.wishlistview)).getCount() > 1);
		assertEquals("生日", text(list, R.id.wishlisttitle));
		assertEquals("为亲友送上生日的祝福", text(list, R.id.wishlisttopdisc));
	}

	@Test
	public void categoriesOpenTheirWishListsAndAllOpensTheCategoryScreen() throws Exception {
		HomeActivity home = home();
		// Position 1 of the middle grid is category 2, and its name travels with the intent.
		Intent intent = tap(home, R.id.middlegridview, 1);
		assertEquals(WishListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("ci"));
		assertEquals("爱情", intent.getStringExtra("cn"));

		// Position 7 opens the category screen instead of a wish list.
		intent = tap(home, R.id.middlegridview, 7);
		assertEquals(WishCategoryActivity.class.getName(), intent.getComponent().getClassName());
		WishCategoryActivity all = Robolectric.buildActivity(WishCategoryActivity.class, intent).setup().get();
		LinearLayout groups = all.findViewById(R.id.wishcategoryviewparent);
		// The category screen adds one group view per group it loads, and two groups are expected.
		Backend.waitUntil(() -> groups.getChildCount() == 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("节日商务", text(groups.getChildAt(1), R.id.categorygridtitle));
		AdapterView<?> grid = groups.getChildAt(1).findViewById(R.id.wishcategorygrid);
		// The first item of the second group is category 5.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		intent = shadowOf(all).getNextStartedActivity();
		assertEquals(WishListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("5", intent.getStringExtra("ci"));
		assertEquals("节日", intent.getStringExtra("cn"));
	}

	@Test
	public void classicCategoryOpensTheSendScreenWithItsGreetingAndSong() throws Exception {
		HomeActivity home = home();
		// The first classic item opens step 1 of sending directly with its song and greeting.
		Intent intent = tap(home, R.id.bottomgridview, 0);
		WishSendOneActivity send = Robolectric.buildActivity(WishSendOneActivity.class, intent).setup().get();
		assertEquals("歌曲: 生日快乐", text(send, R.id.toptitleview));
		assertEquals("祝福: 今天是你的生日", text(send, R.id.sendonebefwishname));
	}

	@Test
	public void tappingAHotWishPlaysItAndASecondTapPauses() throws Exception {
		HomeActivity home = home();
		AdapterView<?> list = home.findViewById(R.id.home_recycler_view);
		PlayerEngine engine = HomeFragment.getPlayerEngine();
		View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
		ImageView icon0 = row0.findViewById(R.id.popular_music_play_icon);
		list.performItemClick(row0, 0, 0);
		// Two seconds of looper time let the progress updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(engine.isPlaying());
		assertEquals(0, engine.getPlaylist().getSelectedIndex());
		assertEquals(R.mipmap.music_play_icon, res(icon0));
		// While a row plays, the progress bar is its last child; a max of 5 and a positive
		// progress show it is tracking the song.
		ProgressBar bar = (ProgressBar) ((ViewGroup) row0).getChildAt(((ViewGroup) row0).getChildCount() - 1);
		assertEquals(5, bar.getMax());
		assertTrue(bar.getProgress() > 0);

		list.performItemClick(row0, 0, 0);
		assertFalse(engine.isPlaying());
		assertEquals(R.mipmap.music_pause_icon, res(icon0));

		list.performItemClick(row1, 1, 1);
		assertTrue(engine.isPlaying());
		assertEquals(1, engine.getPlaylist().getSelectedIndex());
		// Playing another row clears the first row's icon and moves the same bar into the new row.
		assertEquals(0, res(icon0));
		assertSame(row1, bar.getParent());

		// leaving the home tab stops the song
		((RadioButton) home.findViewById(R.id.bottom_tab_two)).setChecked(true);
		// Leaving the tab stops playback and detaches the bar.
		assertFalse(engine.isPlaying());
		assertNull(bar.getParent());
	}

	@Test
	public void favouriteButtonNeedsALoginThenTogglesAndRevertsWhenTheServerRefuses() throws Exception {
		HomeActivity home = home();
		AdapterView<?> list = home.findViewById(R.id.home_recycler_view);
		TextView fav = list.getChildAt(0).findViewById(R.id.wish_addfavoritesbutton);
		fav.performClick();
		// Without a user the button opens login and stays unfavoured.
		assertEquals(LoginMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals("收藏", fav.getText().toString());

		// a new user, set as the app's user
		UserInfo user = Backend.register();
		fav.performClick();
		assertEquals("已收藏", fav.getText().toString());
		Backend.toast("收藏歌曲成功");
		// The favourite is stored on the server: the user's favourite list holds wish w1.
		assertTrue(Backend.post("WMyWishServlet", "ui", user.ui, "tp", "favorite", "cp", "1").contains("\"bi\":\"w1\""));
		fav.performClick();
		Backend.toast("取消收藏成功");
		assertEquals("收藏", fav.getText().toString());
		assertFalse(Backend.post("WMyWishServlet", "ui", user.ui, "tp", "favorite", "cp", "1").contains("w1"));

		// a login the server does not know: refused, the button goes back
		user.ui = "nobody";
		// Changing the user's id makes the next request use one the server does not know.
		fav.performClick();
		Backend.toast("收藏歌曲失败");
		// The label had flipped before the reply, and the refusal turns it back.
		assertEquals("收藏", fav.getText().toString());
	}

	@Test
	public void updateWithoutStorageSaysSo() throws Exception {
		// A server version code of 99 makes the app offer an update.
		Backend.server().versionCode = 99;
		// With external storage removed, the dialog's positive button leads to the storage toast
		// instead of a download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		try {
			home();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updata_apk_positive).performClick();
			Backend.toast("SD卡失败");
		} finally {
			// The server object and the static flag outlive the test, so both are reset even when
			// an assertion fails, and later tests see no update.
			Backend.server().versionCode = 0;
			MainActivity.hasNewVersion = false;
		}
	}
}
