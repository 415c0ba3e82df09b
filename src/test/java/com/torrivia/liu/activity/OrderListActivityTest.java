/*
 * Drives the order list screen against the in-process server reached through Backend. Each test
 * registers a fresh user, submits orders, sets some statuses on the server, opens the screen and
 * waits for the tabs' adapters to fill. The helpers reach a tab's list through the pager's
 * fragment adapter and unwrap the pull-to-refresh list's header adapter to get the
 * OrderListApdater. They then build row views from it to click their buttons. Rows of the 全部 tab
 * come newest first, so the last id that orders returns is row 0.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.back;
import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.OrderListApdater;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.UserInfo;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void fiveStatusTabsAndPaging() throws Exception {
		// Eight orders and a page of six: the 全部 tab first shows 6 rows and reaches 8 only after a
		// scroll to the end.
		String[] oi = orders(8);
		Backend.server().setOrderStatus(oi[0], "待发货");
		Backend.server().setOrderStatus(oi[1], "待收货");
		OrderListActivity a = open();
		TabLayout tabs = a.findViewById(R.id.tab_layout);
		assertEquals(5, tabs.getTabCount());
		assertEquals("待评价", tabs.getTabAt(4).getText());
		// The counts match the two status changes: 全部 6 (first page of 8), the unpaid tab 6 (8
		// less the 2 changed), then 1 and 1. 待评价 has no orders, so it is checked by its empty view
		// rather than a count.
		Backend.waitUntil(() -> rows(a, 0).getCount() == 6 && rows(a, 1).getCount() == 6 && rows(a, 2).getCount() == 1
				&& rows(a, 3).getCount() == 1 && list(a, 4).findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("待收货", ((Order) rows(a, 3).getItem(0)).st);
		PullToRefreshListView all = list(a, 0);
		Backend.scrollToEnd(all);
		// stopped at the end again while page 2 is on its way: no other page is asked for
		all.onScrollStateChanged(all.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Backend.waitUntil(() -> rows(a, 0).getCount() == 8);
		Backend.settle();
		// No toast yet: loading the second and last page does not by itself announce the end.
		assertEquals(0, ShadowToast.shownToastCount());
		// With all 8 rows in, a scroll to the end gets the end-of-list toast instead of a request.
		Backend.scrollToEnd(all);
		Backend.toast("全部加载完毕");
		// after the last page none is asked for
		Backend.scrollToEnd(all);
		Backend.settle();
		// The toast count stays at one and the rows at 8, so the repeated scroll neither toasted
		// again nor added rows.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(8, rows(a, 0).getCount());
	}

	@Test
	public void withTheServerDownANextPageComesOnTheNextTryAndAnActionSaysSo() throws Exception {
		String[] oi = orders(8);
		// Only the newest order, oi[7], is set to 待收货, so it is row 0 of the 全部 tab.
		Backend.server().setOrderStatus(oi[7], "待收货");
		OrderListActivity a = open();
		Backend.waitUntil(() -> rows(a, 0).getCount() == 6);
		// The server is down only inside try; finally turns it back on so a failed assertion
		// cannot leave it off.
		Backend.server().down = true;
		try {
			Backend.scrollToEnd(list(a, 0));
			Backend.settle();
			// newest first: row 0 待收货
			click(a, 0, R.id.orderlistreiceve);
			Backend.toast("连接服务器失败，请检查网络");
			// The failed receipt leaves the row's status as it was.
			assertEquals("待收货", ((Order) rows(a, 0).getItem(0)).st);
		} finally {
			Backend.server().down = false;
		}
		// With the server back, another scroll to the end asks for the second page again and the
		// tab reaches all 8 rows, so the failed attempt did not end the paging.
		Backend.scrollToEnd(list(a, 0));
		Backend.waitUntil(() -> rows(a, 0).getCount() == 8);
	}

	@Test
	public void rowButtonsChangeDetailAndConfirmReceipt() throws Exception {
		String[] oi = orders(2);
		// oi[1] is the newer of the two, so it becomes row 0 with 待收货, and oi[0] stays row 1,
		// unpaid.
		Backend.server().setOrderStatus(oi[1], "待收货");
		OrderListActivity a = open();
		Backend.waitUntil(() -> rows(a, 0).getCount() == 2);
		// newest first: row 0 待收货, row 1 待付款
		OrderDetailActivity change = start(click(a, 1, R.id.orderlistchange));
		// One add raises the order's count from the 1 it was submitted with to 2, which the list
		// row shows as "x 2" once the detail screen has returned.
		change.findViewById(R.id.orderdetailadd).performClick();
		change.findViewById(R.id.orderdetailsave).performClick();
		Backend.waitUntil(change::isFinishing);
		// Hands control back to the list so it takes in the detail screen's change.
		back(a, change);
		assertEquals("x 2", text(row(a, 1), R.id.orderlistcount));
		Intent toView = click(a, 0, R.id.orderlistdetail);
		// The detail button's intent carries the row's Order as a serializable extra under
		// "order".
		assertEquals(oi[1], ((Order) toView.getSerializableExtra("order")).oi);
		click(a, 0, R.id.orderlistreiceve);
		// Confirming receipt moves the order to 待评价, which makes the row's comment button visible.
		Backend.waitUntil(() -> "待评价".equals(((Order) rows(a, 0).getItem(0)).st));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.orderlistcomment).getVisibility());
	}

	@Test
	public void orderViewActionsReturnTheirChangesToTheList() throws Exception {
		// Newest first: row 0 is oi[2] unpaid, row 1 is oi[1] 待收货, row 2 is oi[0] unpaid.
		String[] oi = orders(3);
		Backend.server().setOrderStatus(oi[1], "待收货");
		OrderListActivity a = open();
		Backend.waitUntil(() -> rows(a, 0).getCount() == 3);
		// row 2 (待付款): cancel, then the list deletes it
		OrderViewActivity view = view(a, 2);
		view.findViewById(R.id.orderviewcancel).performClick();
		Backend.waitUntil(() -> "已取消".equals(text(view, R.id.orderviewstatus)));
		assertEquals(View.VISIBLE, view.findViewById(R.id.orderviewdelete).getVisibility());
		view.finish();
		back(a, view);
		// The cancel made in the view shows in the list row once the view has returned.
		assertEquals("已取消", text(row(a, 2), R.id.orderliststatus));
		click(a, 2, R.id.orderlistdelete);
		// Deleting from the list takes it from 3 rows to 2, leaving oi[2] as row 0 and oi[1] as
		// row 1.
		Backend.waitUntil(() -> rows(a, 0).getCount() == 2);
		// row 1 (待收货): confirm receipt
		OrderViewActivity received = view(a, 1);
		received.findViewById(R.id.orderviewreiceve).performClick();
		Backend.waitUntil(() -> "待评价".equals(text(received, R.id.orderviewstatus)));
		received.finish();
		back(a, received);
		assertEquals("待评价", text(row(a, 1), R.id.orderliststatus));
		// row 0 (待付款): cancel, then delete in the view
		OrderViewActivity deleted = view(a, 0);
		deleted.findViewById(R.id.orderviewcancel).performClick();
		Backend.waitUntil(() -> "已取消".equals(text(deleted, R.id.orderviewstatus)));
		deleted.findViewById(R.id.orderviewdelete).performClick();
		Backend.waitUntil(deleted::isFinishing);
		back(a, deleted);
		// Deleting inside the view finishes it, and the list drops that row too, leaving only
		// oi[1].
		assertEquals(1, rows(a, 0).getCount());
		assertEquals(oi[1], ((Order) rows(a, 0).getItem(0)).oi);
	}

	/** Taps row i of the 全部 tab: its order's view, with the detail reloaded. */
	private static OrderViewActivity view(OrderListActivity a, int i) throws Exception {
		return start(click(a, i, 0));
	}

	private static <T extends Activity> T start(Intent intent) throws Exception {
		// Settles after the start so the work the new screen set going is done before the caller
		// uses it.
		T t = Backend.start(intent);
		Backend.settle();
		return t;
	}

	/** A new user with an address and n unpaid orders (oldest first). */
	private static String[] orders(int n) throws Exception {
		UserInfo user = Backend.register();
		// The address reply is parsed as a plain Map to read its "ai", which every order below
		// refers to.
		String ai = (String) new Gson().fromJson(Backend.post("WAddressSubmitServlet", "ui", user.ui, "rn", "赵六", "rp", "13900000003", "rq", "广州", "rd", "天河路3号"), Map.class).get("ai");
		String[] oi = new String[n];
		// Each order is one unit of flower f1. The ids are stored in submission order, so oi[n-1]
		// is the newest.
		for (int i = 0; i < n; i++) {
			oi[i] = (String) new Gson().fromJson(Backend.post("WOrderSubmitServlet", "ui", user.ui, "fd", "f1", "ct", "1", "co", "粉色包装", "ai", ai), Map.class).get("oi");
		}
		return oi;
	}

	/** 我的订单 in the mine tab. */
	private static OrderListActivity open() {
		// setup() takes the activity through create, start and resume, so its pager and fragments
		// exist on return.
		return Robolectric.buildActivity(OrderListActivity.class, new Intent(JamendoApplication.getInstance(), OrderListActivity.class)).setup().get();
	}

	private static PullToRefreshListView list(OrderListActivity a, int tab) {
		ViewPager pager = a.findViewById(R.id.orderlistviewpager);
		// getItem must give back the fragment the tab already shows, since its view is read at
		// once.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.orderlistview);
	}

	private static OrderListApdater rows(OrderListActivity a, int tab) {
		// The pull-to-refresh list wraps the adapter in a HeaderViewListAdapter. Unwrapping it
		// gives positions that count only orders, not header or footer views.
		return (OrderListApdater) ((HeaderViewListAdapter) list(a, tab).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	private static View row(OrderListActivity a, int i) {
		// A fresh row view is built from the adapter with no view to reuse, so it reflects the
		// current data even for rows not laid out on screen.
		return rows(a, 0).getView(i, null, list(a, 0).getRefreshableView());
	}

	/** Taps button id (0: the row itself) of row i in the 全部 tab. */
	private static Intent click(OrderListActivity a, int i, int id) {
		View row = row(a, i);
		return Backend.click(a, id == 0 ? row : row.findViewById(id));
	}

}
