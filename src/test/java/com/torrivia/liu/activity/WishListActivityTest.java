/*
 * Drives the paged wish list of category 1 in Robolectric against the test backend. Each test
 * opens the list and waits for the first page. It then taps rows or their buttons and checks
 * either the shared player engine or the favourite state stored on the server. The server and a
 * song are set up before every test and windows are closed after. The main looper is drained after
 * each load so that posted view updates land before the assertions.
 */
package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.PlaylistEntry;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.fragment.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WishListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Before
	public void song() throws Exception {
		Backend.server();
		Backend.song();
	}

	/** The list of category 1 (8 wishes, 6 a page) as the banner ad opens it. */
	private static WishListActivity open() throws Exception {
		Intent intent = new Intent(JamendoApplication.getInstance(), WishListActivity.class).putExtra("ci", "1");
		WishListActivity list = Robolectric.buildActivity(WishListActivity.class, intent).setup().get();
		ListView rows = list.findViewById(R.id.wishlistview);
		// Seven rows means the list header plus the six wishes of page 1. Loading is asynchronous,
		// so the count is polled rather than read once.
		Backend.waitUntil(() -> rows.getCount() == 7);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Asks for a y far beyond the content, which ScrollView clamps to the bottom; reaching the
	 * bottom is what brings in the next page.
	 */
	private static void scrollToEnd(WishListActivity list) {
		((ScrollView) list.findViewById(R.id.wishlistscroll)).scrollTo(0, 100000);
	}

	@Test
	public void scrolledToTheEndTheNextPageIsAppendedAndItsRowsPlayTheirOwnTrack() throws Exception {
		WishListActivity list = open();
		ListView rows = list.findViewById(R.id.wishlistview);
		PlayerEngine engine = HomeFragment.getPlayerEngine();
		// Position 2 is the second wish, since position 0 is the header. The track it starts is
		// kept to check that it survives the next page load.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		PlaylistEntry second = engine.getPlaylist().getSelectedTrack();
		scrollToEnd(list);
		// Nine rows is the header plus all eight wishes, so page 2 appended the last two, and the
		// playlist grows to match at 8.
		Backend.waitUntil(() -> rows.getCount() == 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, engine.getPlaylist().size());

		// row 2's song plays on through the page load, then pauses and resumes on its taps
		assertTrue(engine.isPlaying());
		assertSame(second, engine.getPlaylist().getSelectedTrack());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertFalse(engine.isPlaying());
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertTrue(engine.isPlaying());
		assertSame(second, engine.getPlaylist().getSelectedTrack());

		// the last row (header is position 0)
		rows.performItemClick(rows.getChildAt(8), 8, 8);
		assertTrue(engine.isPlaying());
		// Selected index 7 is list position 8 minus the header row.
		assertEquals(7, engine.getPlaylist().getSelectedIndex());
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup playing = (ViewGroup) rows.getChildAt(8);
		// While a row plays, a progress bar is its last child; idling first lets that bar be
		// attached.
		assertTrue(playing.getChildAt(playing.getChildCount() - 1) instanceof ProgressBar);
		rows.performItemClick(playing, 8, 8);
		assertFalse(engine.isPlaying());

		scrollToEnd(list);
		// Scrolling past the last page gives the all-loaded toast and adds no rows, so the count
		// stays at 9.
		Backend.toast("全部加载完毕");
		assertEquals(9, rows.getCount());
	}

	@Test
	public void aTappedRowShowsItsSendButtonsAndTheOthersHideThem() throws Exception {
		ListView rows = open().findViewById(R.id.wishlistview);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.wish_item_button_layout).getVisibility());
		assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.wish_item_button_layout).getVisibility());
	}

	@Test
	public void aFavouredWishShowsAsFavouredForItsUserAndCanBeUnfavoured() throws Exception {
		Backend.register();
		// Favouring needs a registered user; row 2's button starts out unfavoured.
		TextView fav = ((ListView) open().findViewById(R.id.wishlistview)).getChildAt(2).findViewById(R.id.wish_addfavoritesbutton);
		assertEquals("收藏", fav.getText().toString());
		fav.performClick();
		Backend.toast("收藏歌曲成功");

		// A fresh activity reads the favoured state back from the server, so the label shows it
		// with nothing carried over locally.
		fav = ((ListView) open().findViewById(R.id.wishlistview)).getChildAt(2).findViewById(R.id.wish_addfavoritesbutton);
		assertEquals("已收藏", fav.getText().toString());
		fav.performClick();
		// The label flips back before the unfavour toast is checked.
		assertEquals("收藏", fav.getText().toString());
		Backend.toast("取消收藏成功");
	}
}
