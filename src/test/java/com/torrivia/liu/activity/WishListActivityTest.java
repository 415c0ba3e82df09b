package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.fragment.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class WishListActivityTest {

	@Before
	public void song() throws Exception {
		Backend.server();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.URL.ROOT + "files/song.mp3"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/** The list of category 1 (8 wishes, 6 a page) as the banner ad opens it. */
	private static WishListActivity open() throws Exception {
		Intent intent = new Intent(JamendoApplication.getInstance(), WishListActivity.class).putExtra("ci", "1");
		WishListActivity list = Robolectric.buildActivity(WishListActivity.class, intent).setup().get();
		ListView rows = list.findViewById(R.id.wishlistview);
		Backend.waitUntil(() -> rows.getCount() == 7);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void scrollToEnd(WishListActivity list) {
		((ScrollView) list.findViewById(R.id.wishlistscroll)).scrollTo(0, 100000);
	}

	@Test
	public void scrolledToTheEndTheNextPageIsAppendedAndItsRowsPlayTheirOwnTrack() throws Exception {
		WishListActivity list = open();
		ListView rows = list.findViewById(R.id.wishlistview);
		scrollToEnd(list);
		Backend.waitUntil(() -> rows.getCount() == 9);
		shadowOf(Looper.getMainLooper()).idle();
		PlayerEngine engine = HomeFragment.getPlayerEngine();
		assertEquals(8, engine.getPlaylist().size());

		// the last row (header is position 0)
		rows.performItemClick(rows.getChildAt(8), 8, 8);
		assertTrue(engine.isPlaying());
		assertEquals(7, engine.getPlaylist().getSelectedIndex());
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup playing = (ViewGroup) rows.getChildAt(8);
		assertTrue(playing.getChildAt(playing.getChildCount() - 1) instanceof ProgressBar);
		rows.performItemClick(playing, 8, 8);
		assertFalse(engine.isPlaying());

		scrollToEnd(list);
		Backend.waitUntil(() -> "全部加载完毕".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, rows.getCount());
	}

	private static String post(String servlet, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL.DOMAIN + servlet).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void aFavouredWishShowsAsFavouredForItsUserAndCanBeUnfavoured() throws Exception {
		String phone = "18092090061";
		post("WVerifyCodeServlet", "ln", phone);
		JamendoApplication.getInstance().setUserInfo(new Gson().fromJson(
				post("WRegisterServlet", "ln", phone, "pw", "123456", "vc", Backend.server().codeFor(phone)), UserInfo.class));
		TextView fav = ((ListView) open().findViewById(R.id.wishlistview)).getChildAt(2).findViewById(R.id.wish_addfavoritesbutton);
		assertEquals("收藏", fav.getText().toString());
		fav.performClick();
		Backend.waitUntil(() -> "收藏歌曲成功".equals(ShadowToast.getTextOfLatestToast()));

		fav = ((ListView) open().findViewById(R.id.wishlistview)).getChildAt(2).findViewById(R.id.wish_addfavoritesbutton);
		assertEquals("已收藏", fav.getText().toString());
		fav.performClick();
		assertEquals("收藏", fav.getText().toString());
		Backend.waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
