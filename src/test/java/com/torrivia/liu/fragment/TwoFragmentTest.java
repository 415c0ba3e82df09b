/*
 * Robolectric test of the flower tab, the second bottom tab of HomeActivity. Clicking tiles in its
 * two category grids must start FlowerListActivity with the cn, sc and cr extras. The intent from
 * the last tile is then used to open that list on its own and check what it loads. Clicking a
 * featured flower must start FlowerDetailActivity with the chosen Flower as a serialized extra.
 */
package com.torrivia.liu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.FlowerDetailActivity;
import com.torrivia.liu.activity.FlowerListActivity;
import com.torrivia.liu.activity.HomeActivity;
import com.torrivia.liu.domain.Flower;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoFragmentTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void tilesOpenTheirListsAndFeaturedFlowersTheDetail() throws Exception {
		HomeActivity home = Backend.start(Backend.launch());
		home.findViewById(R.id.bottom_tab_two).performClick();
		// tiles 0-3 in the top grid, 4-7 in the middle one
		int[] at = { 0, 4, 7 };
		// Each row gives the expected cn, sc and cr extras for the tile at the same index in at. A
		// null means that getStringExtra must find no such extra, so a tile filters by sc or by
		// cr, never both.
		String[][] tiles = { { "爱情", "爱情", null }, { "商务用花", "商务", null }, { "盆栽绿植", null, "绿植盆栽" } };
		// Kept after the loop: it holds the intent of the last tile (盆栽绿植), which is reused below
		// to open its list.
		Intent list = null;
		for (int i = 0; i < tiles.length; i++) {
			// Positions 0-3 are in the top grid and 4-7 in the middle one, so at[i] % 4 is the
			// position inside the chosen grid. For example, 7 is the middle grid at position 3.
			GridView grid = (GridView) home.findViewById(at[i] < 4 ? R.id.flowerheadergridview : R.id.flowermiddlegridview);
			grid.performItemClick(grid.getChildAt(at[i] % 4), at[i] % 4, at[i] % 4);
			list = shadowOf(home).getNextStartedActivity();
			assertEquals(FlowerListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(tiles[i][0], list.getStringExtra("cn"));
			assertEquals(tiles[i][1], list.getStringExtra("sc"));
			assertEquals(tiles[i][2], list.getStringExtra("cr"));
		}
		// Opening the list with the cr-only intent must load exactly one flower, 绿萝盆栽. The wait is
		// needed because the grid stays empty until its items arrive.
		final GridView plants = (GridView) Robolectric.buildActivity(FlowerListActivity.class, list).setup().get().findViewById(R.id.flowerlistgrid);
		Backend.waitUntil(() -> plants.getCount() > 0);
		assertEquals("绿萝盆栽", ((Flower) plants.getItemAtPosition(0)).nm);
		assertEquals(1, plants.getCount());

		final GridView featured = (GridView) home.findViewById(R.id.flowerlistrecycler);
		// The featured grid fills in later, so the test waits for its three children before
		// clicking the second one, 向日葵.
		Backend.waitUntil(() -> featured.getChildCount() == 3);
		featured.getChildAt(1).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(FlowerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("向日葵", ((Flower) detail.getSerializableExtra("flower")).nm);
	}
}
