/*
 * Opens the screen shown after an order's payment with a fresh user's order and waits for its four
 * suggested wishes. Through the shared PlayerEngine it checks that clicking a wish plays it and a
 * second click pauses it. It also checks that the favourite button updates both its label and the
 * server. With the server switched down, a favourite is rolled back and a repay of an order
 * missing its flower list reports failure. The down flag is always restored in finally.
 */
package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.Receiveraddress;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order result screen: its suggested wishes play, pause and are favourited; its taps with the server down. */
@RunWith(RobolectricTestRunner.class)
public class OrderResultActivityWishTest {

	/**
	 * Set by order() to the user it registers, so it names the owner of the latest order made; the
	 * favourite check reads it.
	 */
	private UserInfo user;

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void suggestedWishesPlayPauseAndAreFavourited() throws Exception {
		Backend.song();
		ListView list = open(order());
		PlayerEngine engine = HomeFragment.getPlayerEngine();
		// Once the list is open, the engine's playlist holds the four suggested wishes.
		assertEquals(4, engine.getPlaylist().size());
		// Position 2 and id 2 select the third wish. A second click on the same item pauses rather
		// than restarts.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertTrue(engine.isPlaying());
		assertEquals(2, engine.getPlaylist().getSelectedIndex());
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertFalse(engine.isPlaying());

		TextView fav = list.getChildAt(0).findViewById(R.id.wish_addfavoritesbutton);
		fav.performClick();
		Backend.toast("收藏歌曲成功");
		assertEquals("已收藏", fav.getText().toString());
		// The server's first page of this user's favourites must contain the favourited wish's bi.
		assertTrue(Backend.post("WMyWishServlet", "ui", user.ui, "tp", "favorite", "cp", "1").contains("\"bi\":\"" + ((Wish) list.getItemAtPosition(0)).bi + "\""));
	}

	@Test
	public void withTheServerDownAFavouriteIsUndoneAndRepayOfAnOrderWithoutItsFlowersAsks() throws Exception {
		// The second order() call below replaces the user field; this row keeps the wish it was
		// built with.
		TextView fav = open(order()).getChildAt(0).findViewById(R.id.wish_addfavoritesbutton);
		// an order whose reply left out its flower list: the screen asks for its detail, which fails here
		Order bare = order();
		bare.fl = null;
		Backend.server().down = true;
		try {
			fav.performClick();
			Backend.toast("收藏歌曲失败");
			// On failure the label goes back to 收藏 instead of staying at 已收藏.
			assertEquals("收藏", fav.getText().toString());
			OrderResultActivity a = Robolectric.buildActivity(OrderResultActivity.class, intent(bare)).setup().get();
			a.findViewById(R.id.orderresultrepay).performClick();
			Backend.toast("请求付款失败");
		} finally {
			Backend.server().down = false;
		}
	}

	/** A new user's unpaid order of the first flower. */
	private Order order() throws Exception {
		user = Backend.register();
		// The address reply is read as a Receiveraddress for its ai.
		String ai = new Gson().fromJson(Backend.post("WAddressSubmitServlet", "ui", user.ui, "rn", "李四", "rp", "13900000001", "rq", "北京", "rd", "朝阳路1号"), Receiveraddress.class).ai;
		return new Gson().fromJson(Backend.post("WOrderSubmitServlet", "ui", user.ui, "fd", "f1", "ai", ai, "co", "粉色包装", "ct", "1"), Order.class);
	}

	/** The result the payment handler opens when the payment of order is cancelled. */
	private static Intent intent(Order order) {
		return new Intent(JamendoApplication.getInstance(), OrderResultActivity.class).putExtra("order", order).putExtra("status", "7000");
	}

	/** Its suggested wishes, once they are in. */
	private static ListView open(Order order) throws Exception {
		// The activity is built from the cancelled-payment intent, and only its wish list is kept.
		ListView list = Robolectric.buildActivity(OrderResultActivity.class, intent(order)).setup().get().findViewById(R.id.orderresultwishlist);
		Backend.waitUntil(() -> list.getCount() == 4);
		// After the wishes arrive, the main looper runs what is still queued there before any row
		// is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}
}
