package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.fragment.HomeFragment;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	private static View row(ListView l, int position) {
		return l.getChildAt(position + l.getHeaderViewsCount() - l.getFirstVisiblePosition());
	}

	/** A new user with 9 favourite flowers, on 我的收藏 (mine tab) once its first page has come. */
	private static FavoriteListActivity open(UserInfo user) throws Exception {
		for (int i = 1; i <= 9; i++)
			Backend.post("WFlowerFavoritesServlet", "ui", user.ui, "fd", "f" + i, "tp", "favorites");
		FavoriteListActivity a = Robolectric.buildActivity(FavoriteListActivity.class,
				new Intent(JamendoApplication.getInstance(), FavoriteListActivity.class)).setup().get();
		ListView flowers = ((PullToRefreshListView) a.findViewById(R.id.favoriteflowerlistview)).getRefreshableView();
		Backend.waitUntil(() -> flowers.getAdapter() != null && flowers.getAdapter().getCount() == 6 + 2);
		return a;
	}

	@Test
	public void listsFavouriteFlowersAndWishesDeletesAFlowerAfterPagingPlaysAndUnfavouritesAWish() throws Exception {
		Backend.song();
		UserInfo user = Backend.register();
		Backend.post("WAddFavoritesServlet", "ui", user.ui, "bi", "w2", "tp", "favorites");
		Backend.post("WAddFavoritesServlet", "ui", user.ui, "bi", "w9", "tp", "favorites");
		FavoriteListActivity a = open(user);
		ListView flowers = ((PullToRefreshListView) a.findViewById(R.id.favoriteflowerlistview)).getRefreshableView();
		ListView wishes = ((PullToRefreshListView) a.findViewById(R.id.favoritewishlistview)).getRefreshableView();
		Backend.waitUntil(() -> wishes.getAdapter() != null && wishes.getAdapter().getCount() == 2 + 2);
		shadowOf(Looper.getMainLooper()).idle();

		// pulled up at the end: the next page
		Backend.pullUp(a.findViewById(R.id.favoriteflowerlistview));
		Backend.waitUntil(() -> flowers.getAdapter().getCount() == 9 + 2);
		shadowOf(Looper.getMainLooper()).idle();
		// 删除 on the 6th flower (page 1) after page 2 has come
		row(flowers, 5).findViewById(R.id.flower_btn_del).performClick();
		Backend.waitUntil(() -> flowers.getAdapter().getCount() == 8 + 2);
		assertFalse(Backend.post("WMyFlowerFavoServlet", "ui", user.ui, "cp", "1").contains("f6"));
		assertEquals("f7", ((Flower) flowers.getItemAtPosition(5 + 1)).fd);

		PlayerEngine engine = HomeFragment.getPlayerEngine();
		wishes.performItemClick(row(wishes, 1), 2, 2);
		assertTrue(engine.isPlaying());
		assertEquals(1, engine.getPlaylist().getSelectedIndex());
		wishes.performItemClick(row(wishes, 1), 2, 2);
		assertFalse(engine.isPlaying());

		TextView fav = row(wishes, 1).findViewById(R.id.wish_addfavoritesbutton);
		assertEquals("已收藏", fav.getText().toString());
		fav.performClick();
		Backend.toast("取消收藏成功");
		assertEquals("收藏", fav.getText().toString());
		assertFalse(Backend.post("WMyWishServlet", "ui", user.ui, "tp", "favorite", "cp", "1").contains("w9"));
	}

	@Test
	public void aNextPageThatFailsComesOnTheNextPull() throws Exception {
		FavoriteListActivity a = open(Backend.register());
		PullToRefreshListView ptr = a.findViewById(R.id.favoriteflowerlistview);
		shadowOf(Looper.getMainLooper()).idle();
		Backend.server().down = true;
		try {
			Backend.pullUp(ptr);
			Backend.settle();
		} finally {
			Backend.server().down = false;
		}
		Backend.pullUp(ptr);
		Backend.waitUntil(() -> ptr.getRefreshableView().getAdapter().getCount() == 9 + 2);
	}

	@Test
	public void wishesFailWithoutLossWhileTheServerIsDownThenPageOncePerEndUntilAllHaveCome() throws Exception {
		UserInfo user = Backend.register();
		for (int i = 1; i <= 7; i++)
			Backend.post("WAddFavoritesServlet", "ui", user.ui, "bi", "w" + i, "tp", "favorites");
		FavoriteListActivity a = open(user);
		PullToRefreshListView ptr = a.findViewById(R.id.favoritewishlistview);
		ListView wishes = ptr.getRefreshableView();
		Backend.waitUntil(() -> wishes.getAdapter() != null && wishes.getAdapter().getCount() == 6 + 2);
		shadowOf(Looper.getMainLooper()).idle();

		Backend.server().down = true;
		try {
			Backend.pullUp(ptr);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Backend.waitUntil(() -> !ptr.isRefreshing());
			TextView fav = row(wishes, 5).findViewById(R.id.wish_addfavoritesbutton);
			fav.performClick();
			Backend.toast("取消收藏失败");
			assertEquals("已收藏", fav.getText().toString());
		} finally {
			Backend.server().down = false;
		}
		assertEquals(6 + 2, wishes.getAdapter().getCount());

		// at rest at the end, then pulled on up while that page is on its way: page 2 once, nothing after it
		synchronized (Backend.server()) {
			Backend.scrollToEnd(ptr);
			Backend.pullUp(ptr);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Backend.waitUntil(() -> wishes.getAdapter().getCount() == 7 + 2 && !ptr.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
		Backend.scrollToEnd(ptr);
		Backend.toast("全部加载完毕");
		ShadowToast.reset();
		Backend.scrollToEnd(ptr);
		Backend.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
