package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Playing a sent and a received wish in the wish history (mine tab → 祝福历史). */
@RunWith(RobolectricTestRunner.class)
public class WishHistoryListActivityPlayTest {

	private static String post(String servlet, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL.DOMAIN + servlet).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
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
		Backend.server();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.URL.ROOT + "files/song.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		String phone = "18092090051";
		post("WVerifyCodeServlet", "ln", phone);
		UserInfo user = new Gson().fromJson(post("WRegisterServlet", "ln", phone, "pw", "123456", "vc", Backend.server().codeFor(phone)), UserInfo.class);
		post("WSendWishServlet", "ui", user.ui, "sbi", "s1", "bi", "w9", "ebi", "s5", "cl", "[{\"ph\":\"" + phone + "\",\"nm\":\"我\"}]");
		JamendoApplication.getInstance().setUserInfo(user);
		WishHistoryListActivity a = Robolectric.buildActivity(WishHistoryListActivity.class).setup().get();
		PlayerEngine engine = HomeFragment.getPlayerEngine();

		View sent = row(a, 0).findViewById(R.id.wishsendwishyout);
		sent.performClick();
		assertTrue(engine.isPlaying());
		assertEquals(4, engine.getPlaylist().size());
		sent.performClick();
		assertFalse(engine.isPlaying());

		row(a, 1).findViewById(R.id.wishreceivewishyout).performClick();
		assertTrue(engine.isPlaying());
		assertEquals(0, engine.getPlaylist().getSelectedIndex());
	}
}
