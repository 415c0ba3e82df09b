package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.fragment.HomeFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Playing a sent and a received wish in the wish history (mine tab → 祝福历史). */
@RunWith(RobolectricTestRunner.class)
public class WishHistoryListActivityPlayTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	/** The first row of tab t (0 sent, 1 received) once it has come. */
	private static View row(WishHistoryListActivity a, int t) throws Exception {
		ListView list = ((PullToRefreshListView) a.getSupportFragmentManager().getFragments().get(t).getView()
				.findViewById(R.id.wishhistorylistview)).getRefreshableView();
		Backend.waitUntil(() -> list.getAdapter().getCount() == 3);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(1 - list.getFirstVisiblePosition());
	}

	@Test
	public void aSentAndAReceivedWishPlayAndPause() throws Exception {
		Backend.song();
		UserInfo user = Backend.register();
		Backend.post("WSendWishServlet", "ui", user.ui, "sbi", "s1", "bi", "w9", "ebi", "s5", "cl", "[{\"ph\":\"" + user.ph + "\",\"nm\":\"我\"}]");
		WishHistoryListActivity a = Robolectric.buildActivity(WishHistoryListActivity.class).setup().get();
		PlayerEngine engine = HomeFragment.getPlayerEngine();

		View sent = row(a, 0).findViewById(R.id.wishsendwishyout);
		sent.performClick();
		assertTrue(engine.isPlaying());
		assertEquals(4, engine.getPlaylist().size());
		sent.performClick();
		assertFalse(engine.isPlaying());
		sent.performClick();

		// greeting, song and end greeting play in turn (5 s each), then playback ends
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(engine.isPlaying());
		assertEquals(1, engine.getPlaylist().getSelectedIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(engine.isPlaying());
		assertEquals(3, engine.getPlaylist().getSelectedIndex());

		row(a, 1).findViewById(R.id.wishreceivewishyout).performClick();
		assertTrue(engine.isPlaying());
		assertEquals(0, engine.getPlaylist().getSelectedIndex());
	}
}
