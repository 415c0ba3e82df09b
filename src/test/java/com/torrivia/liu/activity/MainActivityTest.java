/*
 * Checks the splash: MainActivity loads the home data from the server and then starts
 * HomeActivity, whose banner and hot-wish list have the same sizes as the lists the splash stored
 * in its static models.
 */
package com.torrivia.liu.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.torrivia.liu.Backend;
import com.torrivia.liu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void startLoadsTheHomeDataThenOpensHome() throws Exception {
		Backend.server();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The wait also ends if the splash finishes, so a start that fails doesn't hang the test.
		Backend.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null || main.isFinishing());
		// The splash counts its loads; five have been counted by the time home is started.
		assertEquals(5, main.loadCount);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		ViewPager banner = (ViewPager) home.findViewById(R.id.top_pager);
		// The sizes are compared with MainActivity's static models, the same data the splash
		// loaded.
		assertEquals(MainActivity.imageadvertModel.list.size(), banner.getAdapter().getCount());
		ListView hot = (ListView) home.findViewById(R.id.home_recycler_view);
		assertEquals(MainActivity.homeWishModel.list.size(), hot.getCount());
	}
}
