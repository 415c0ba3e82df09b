package com.torrivia.liu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teleca.jamendo.media.PlayerEngine;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.HomeActivity;
import com.torrivia.liu.activity.MainActivity;
import com.torrivia.liu.activity.WishCategoryActivity;
import com.torrivia.liu.activity.WishListActivity;
import com.torrivia.liu.activity.WishSendOneActivity;
import com.torrivia.liu.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void song() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.URL.ROOT + "files/song.mp3"),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/** The start screen's loads, then the home screen it opens. */
	static HomeActivity home() throws Exception {
		Backend.server();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static Intent tap(Activity a, int grid, int position) {
		AdapterView<?> v = a.findViewById(grid);
		v.performItemClick(v.getChildAt(position), position, position);
		return shadowOf(a).getNextStartedActivity();
	}

	static int res(ImageView v) {
		return v.getDrawable() == null ? 0 : shadowOf(((BitmapDrawable) v.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void bannerShowsTheAdsAndAnAppPageAdOpensItsWishList() throws Exception {
		HomeActivity home = home();
		ViewPager pager = home.findViewById(R.id.top_pager);
		LinearLayout dots = home.findViewById(R.id.pager_indicator);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.circle_orange, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.circle_gray, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

		pager.getChildAt(0).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("1", intent.getStringExtra("ci"));
		WishListActivity list = Robolectric.buildActivity(WishListActivity.class, intent).setup().get();
		Backend.waitUntil(() -> ((AdapterView<?>) list.findViewById(R.id.wishlistview)).getCount() > 1);
		assertEquals("生日", ((TextView) list.findViewById(R.id.wishlisttitle)).getText().toString());
		assertEquals("为亲友送上生日的祝福", ((TextView) list.findViewById(R.id.wishlisttopdisc)).getText().toString());
	}
}
