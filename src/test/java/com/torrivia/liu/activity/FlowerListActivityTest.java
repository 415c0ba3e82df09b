/*
 * Robolectric tests for the flower list screen: each test opens the activity with a title and a
 * search key in its intent, waits for the grid to fill from the server, then checks sorting, row
 * taps and the empty state. open starts the server before building the activity, so the activity's
 * first request has something to answer. names flattens the grid's items into one space-separated
 * string of names that the assertions compare whole.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.FlowerPageApdater;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowerListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	private static FlowerListActivity open(String cn, String sc) throws Exception {
		Backend.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowerListActivity.class);
		// cn is what the title shows (see the title check below); sc is passed along as the second
		// key.
		intent.putExtra("sc", sc);
		intent.putExtra("cn", cn);
		return Robolectric.buildActivity(FlowerListActivity.class, intent).setup().get();
	}

	private static String names(GridView grid) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++)
			s.append(((Flower) grid.getItemAtPosition(i)).nm).append(' ');
		return s.toString().trim();
	}

	@Test
	public void sortBarAsksTheServerForThatOrder() throws Exception {
		FlowerListActivity list = open("家庭用花", "家庭");
		final GridView grid = (GridView) list.findViewById(R.id.flowerlistgrid);
		assertEquals("家庭用花", text(list, R.id.flowerlisttitle));
		// The first load is asynchronous, so the test polls until the grid lists both flowers in
		// the default order.
		Backend.waitUntil(() -> names(grid).equals("家居百合 绿萝盆栽"));
		// 销量 and 综合 put the two flowers in the same order: each click waits for its own reply
		final FlowerPageApdater shown = (FlowerPageApdater) grid.getAdapter();
		int[] bar = { R.id.flowerlistobjiage, R.id.flowerlistobxiaoliang, R.id.flowerlistobzhonghe };
		// order[i] is the grid expected after clicking bar[i]: the first entry reverses the pair
		// and the other two keep the default order.
		String[] order = { "绿萝盆栽 家居百合", "家居百合 绿萝盆栽", "家居百合 绿萝盆栽" };
		for (int i = 0; i < bar.length; i++) {
			// Because two clicks give the same names, comparing names can't show that a reply
			// arrived; the model reference is kept so the wait can see a new object replace it.
			FlowerListModel before = shown.flowerListModel;
			list.findViewById(bar[i]).performClick();
			Backend.waitUntil(() -> shown.flowerListModel != before);
			assertEquals(order[i], names(grid));
			assertEquals(list.getResources().getColor(R.color.maincolor), ((TextView) list.findViewById(bar[i])).getCurrentTextColor());
			// (i + 1) % 3 is the next entry, wrapping from the last to the first (for i = 2 it
			// checks bar[0]); only the clicked entry takes maincolor.
			assertEquals(list.getResources().getColor(R.color.telColor), ((TextView) list.findViewById(bar[(i + 1) % 3])).getCurrentTextColor());
		}
		// The last sort left the default order, so child 1 is 绿萝盆栽, and the detail intent must
		// carry that flower.
		grid.getChildAt(1).performClick();
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("绿萝盆栽", ((Flower) detail.getSerializableExtra("flower")).nm);
	}

	@Test
	public void anEmptyResultShowsTheEmptyView() throws Exception {
		final FlowerListActivity list = open("春节", "春节");
		// The wait is on a non-null model rather than on a count, because an empty result leaves
		// the count at zero both before and after the reply.
		Backend.waitUntil(() -> ((FlowerPageApdater) ((GridView) list.findViewById(R.id.flowerlistgrid)).getAdapter()).flowerListModel != null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.flowerlistgrid).getVisibility());
	}
}
