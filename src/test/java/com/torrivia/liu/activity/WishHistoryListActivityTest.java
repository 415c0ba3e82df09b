/*
 * Shows a user's wish history in two tabs, sent and received, each a fragment with a
 * pull-to-refresh list filled from the test server. Wishes are posted straight to
 * WSendWishServlet, then the screen is opened with the sender or the receiver set as the
 * application's user. row waits until a tab's list has an item beyond its header and footer views,
 * and returns that first item's child view. The tests read its texts, open its receiver details,
 * forward it to the first send step and play it through the shared PlayerEngine.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WishHistoryListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void sentWishesShowTheirReceiversAndResendThemAndTheReceiverListsWhatCame() throws Exception {
		UserInfo from = Backend.register(), to = Backend.register();
		// One wish of song s3, greeting w2 and end greeting s5, sent to two contacts; only the
		// first is a registered user.
		Backend.post("WSendWishServlet", "ui", from.ui, "sbi", "s3", "bi", "w2", "ebi", "s5", "ft", "0",
				"cl", "[{\"ph\":\"" + to.ph + "\",\"nm\":\"小明\"},{\"ph\":\"13811112222\",\"nm\":\"小红\"}]");
		// The history is opened as the sender.
		JamendoApplication.getInstance().setUserInfo(from);
		WishHistoryListActivity history = Robolectric.buildActivity(WishHistoryListActivity.class).setup().get();
		View row = row(history, 0);
		assertEquals("共发送给: 2人", text(row, R.id.wishsendtitle));
		assertEquals("歌曲: 祝你生日快乐", text(row, R.id.wishsendname));
		assertEquals("祝福: 家人的问候", text(row, R.id.wishsendbefwishname));
		row.findViewById(R.id.wishsendviewdetail).performClick();
		ViewGroup details = row.findViewById(R.id.wishsenddetailyout);
		assertEquals(View.VISIBLE, details.getVisibility());
		// Opening the details adds one child per contact, two here, in the order they were sent
		// to.
		assertEquals(2, details.getChildCount());
		assertEquals("小明", text(details.getChildAt(0), R.id.receiverdetailname));
		assertEquals(to.ph, text(details.getChildAt(0), R.id.receiverdetailphone));
		// The second contact shows 0 seconds and status 已发送.
		assertEquals("接听: 0秒", text(details.getChildAt(1), R.id.receiverdetailtimelenght));
		assertEquals("已发送", text(details.getChildAt(1), R.id.receiverdetailstatus));

		// 转送: step 1 with that send's song and greetings, the greeting chosen in its category.
		row.findViewById(R.id.wishsendtransbtn).performClick();
		Intent again = shadowOf(history).getNextStartedActivity();
		WishSendOneActivity one = Robolectric.buildActivity(WishSendOneActivity.class, again).setup().get();
		assertEquals("歌曲: 祝你生日快乐", text(one, R.id.toptitleview));
		RecyclerView greetings = one.findViewById(R.id.sendonewishlist);
		Backend.waitUntil(() -> greetings.getAdapter().getItemCount() > 0);
		assertEquals("祝福: 家人的问候", text(one, R.id.sendonebefwishname));
		one.findViewById(R.id.sendonenextbtn).performClick();
		Intent two = shadowOf(one).getNextStartedActivity();
		// The next step receives the three parts of the original send: s3, w2 and s5 as swish,
		// wish and ewish.
		assertEquals("s3", ((Wish) two.getSerializableExtra("swish")).bi);
		assertEquals("w2", ((Wish) two.getSerializableExtra("wish")).bi);
		assertEquals("s5", ((Wish) two.getSerializableExtra("ewish")).bi);

		// The receiver: nothing sent, one received.
		JamendoApplication.getInstance().setUserInfo(to);
		history = Robolectric.buildActivity(WishHistoryListActivity.class).setup().get();
		// The receiver has nothing sent, so the row is read from tab 1, the received tab.
		row = row(history, 1);
		assertEquals("收到 " + from.ph + " 送的歌", text(row, R.id.wishreceivetitle));
		assertEquals("接听: 0秒", text(row, R.id.wishreceivetimelenght));
		assertEquals("祝福: 家人的问候", text(row, R.id.wishsendbefwishname));
		// The sent tab shows its empty view.
		assertEquals(View.VISIBLE, list(history, 0).getRefreshableView().getEmptyView().getVisibility());
	}

	@Test
	public void aSentAndAReceivedWishPlayAndPause() throws Exception {
		Backend.song();
		UserInfo user = Backend.register();
		// The user sends to their own phone, so one wish is in the sent tab and one in the
		// received tab.
		Backend.post("WSendWishServlet", "ui", user.ui, "sbi", "s1", "bi", "w9", "ebi", "s5", "ft", "0", "cl", "[{\"ph\":\"" + user.ph + "\",\"nm\":\"我\"}]");
		WishHistoryListActivity a = Robolectric.buildActivity(WishHistoryListActivity.class).setup().get();
		PlayerEngine engine = HomeFragment.getPlayerEngine();

		View sent = row(a, 0).findViewById(R.id.wishsendwishyout);
		sent.performClick();
		assertTrue(engine.isPlaying());
		// The playlist has four parts. A second click pauses, and a third plays again.
		assertEquals(4, engine.getPlaylist().size());
		sent.performClick();
		assertFalse(engine.isPlaying());
		sent.performClick();

		// the playlist has four parts, as WishSendListFragment builds it: greeting, song, end greeting and the greeting
		// again; they play in turn (5 s each), then playback ends on the last
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(engine.isPlaying());
		assertEquals(1, engine.getPlaylist().getSelectedIndex());
		// Another 15 s makes 20 s from the start: four parts of 5 s each, so playback has passed
		// the last part and stopped with index 3 still selected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertFalse(engine.isPlaying());
		assertEquals(3, engine.getPlaylist().getSelectedIndex());

		row(a, 1).findViewById(R.id.wishreceivewishyout).performClick();
		assertTrue(engine.isPlaying());
		// The received wish starts its own playback from the first part.
		assertEquals(0, engine.getPlaylist().getSelectedIndex());
	}

	@Test
	public void aPullOnEitherTabWhileTheServerIsDownEnds() throws Exception {
		UserInfo user = Backend.register();
		// A wish with only a greeting, no song or end greeting.
		Backend.post("WSendWishServlet", "ui", user.ui, "bi", "w9", "ft", "0", "cl", "[{\"ph\":\"" + user.ph + "\",\"nm\":\"我\"}]");
		WishHistoryListActivity a = Robolectric.buildActivity(WishHistoryListActivity.class).setup().get();
		// Both tabs must have loaded a row before the server goes down, so the pull is the only
		// request that fails.
		row(a, 0);
		row(a, 1);
		Backend.server().down = true;
		try {
			for (int t = 0; t < 2; t++) {
				PullToRefreshListView list = list(a, t);
				// Each pull starts a refresh, and after a second of main-looper time the failed
				// request must still end it.
				Backend.pullUp(list);
				assertTrue(list.isRefreshing());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Backend.waitUntil(() -> !list.isRefreshing());
			}
		} finally {
			Backend.server().down = false;
		}
	}

	/** The list of tab t (0 sent, 1 received). */
	private static PullToRefreshListView list(WishHistoryListActivity history, int t) {
		// Fragments are taken by their index in the fragment manager's list, so that index must
		// match the tab order.
		return history.getSupportFragmentManager().getFragments().get(t).getView().findViewById(R.id.wishhistorylistview);
	}

	/** The first row of tab t once it has come, as shown. */
	private static View row(WishHistoryListActivity history, int t) throws Exception {
		ListView list = list(history, t).getRefreshableView();
		// The adapter count includes header and footer views, so only a larger count means an item
		// has arrived.
		Backend.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// 100 ms of main-looper time lets the list lay out its children before one is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child index is adapter position minus the first visible position, and the first item
		// sits at the header count.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}
}
