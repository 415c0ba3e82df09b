/*
 * Tests the order screen, from choosing what to buy through to the result screen. buy registers a
 * new user, fetches flower f1 and opens OrderDetailActivity with a style, the flower and a count,
 * as the flower's buy button does. receiver adds an address through the server and picks it in the
 * picker, and pay clicks buy and waits for the next started activity. Both helpers and the server
 * checks read the user field, which only buy sets, so buy must run first in every test.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.back;
import static com.torrivia.liu.Backend.click;
import static com.torrivia.liu.Backend.start;
import static com.torrivia.liu.Backend.text;
import static com.torrivia.liu.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.pay.Alipay;
import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.UserInfo;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	private UserInfo user;

	@After
	public void unpaidAndCloseWindows() {
		// The paid flag goes back to false after each test, so an unpaid answer is what a test
		// gets unless it asks for a paid one.
		Alipay.setPaidForTests(false);
		Backend.closeWindows();
	}

	@Test
	public void orderWithReceiverCardAndRemarkIsSubmittedAndLeftUnpaid() throws Exception {
		OrderDetailActivity detail = buy(1, 2);
		// Style 1 with count 2 totals 406.0.
		assertEquals("406.0", text(detail, R.id.orderdetailbuyam));
		// receiver: the picker's manager adds one, the picker returns it
		SelectReceiverAddrListActivity select = start(click(detail, R.id.orderdetailreceiverlayout));
		ReceiverAddressListActivity manager = start(click(select, R.id.receiveraddrmanager));
		ListView managerList = manager.findViewById(R.id.receiveraddresslistview);
		// The manager's row 0 holds the add button; the view is built straight from the adapter,
		// and its button is clicked.
		AddReceiverActivity add = start(click(manager, managerList.getAdapter().getView(0, null, managerList).findViewById(R.id.receiveraddressadd)));
		type(add, R.id.addreceivername, "李四", R.id.addreceiverphone, "13900000001", R.id.addreceiverregion, "北京", R.id.addreceiveraddr, "朝阳路1号");
		click(add, R.id.addreceiversave);
		// Saving is asynchronous; after the add screen finishes, back returns it to the manager,
		// whose list then grows to two rows.
		Backend.waitUntil(add::isFinishing);
		back(manager, add);
		Backend.waitUntil(() -> managerList.getCount() == 2);
		manager.finish();
		// Going back to the picker makes it reload, and it then lists the one address.
		back(select, manager);
		ListView selectList = select.findViewById(R.id.receiveraddrlist);
		Backend.waitUntil(() -> selectList.getCount() == 1);
		selectList.getAdapter().getView(0, null, selectList).performClick();
		// The half second of idling lets work delayed after the row click run before the picker's
		// result is handed back to the order screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		back(detail, select);
		assertEquals("收货人:李四", text(detail, R.id.orderdetailreceivenm));
		// greeting card and remark
		AddWishContentActivity card = start(click(detail, R.id.orderdetailwishcontentlayout));
		type(card, R.id.addwishname, "小王", R.id.addwishcontent, "生日快乐");
		click(card, R.id.addwishsave);
		back(detail, card);
		assertEquals("生日快乐", text(detail, R.id.orderdetailbuywc));
		// The remark is typed straight into the order screen; pay must send it with the order.
		type(detail, R.id.orderdetailbuyrk, "下午送");
		// buy: the payment stand-in answers unpaid, the app cancels the payment and shows the result
		Intent toResult = pay(detail);
		// The unpaid answer yields status "7000"; the paid test expects "9000".
		assertEquals("7000", toResult.getStringExtra("status"));
		// The Order passed to the result screen carries the remark, the card's name and the
		// receiver entered above.
		Order order = (Order) toResult.getSerializableExtra("order");
		assertEquals("下午送", order.rm);
		assertEquals("小王", order.hk.wn);
		assertEquals("李四", order.ad.rn);
		// The server's own copy of the order is still unpaid (待付款).
		assertEquals("待付款", new Gson().fromJson(Backend.post("WOrderDetailServlet", "ui", user.ui, "oi", order.oi), Map.class).get("st"));
		OrderResultActivity result = start(toResult);
		// The unpaid result shows the amount still owed and the repay layout, and its button label
		// is 修改订单.
		assertEquals("您有:406.0元未完成支付", text(result, R.id.orderresultdesc));
		assertEquals(View.VISIBLE, result.findViewById(R.id.orderresultrepayyout).getVisibility());
		ListView wishes = result.findViewById(R.id.orderresultwishlist);
		// The result screen's wish list loads asynchronously.
		Backend.waitUntil(() -> wishes.getCount() > 0);
		assertEquals(WishCategoryActivity.class.getName(), click(result, R.id.orderresultwish).getComponent().getClassName());
		assertEquals("修改订单", text(result, R.id.orderresultchangeord));
	}

	@Test
	public void countStaysWithinItsBoundsAndBuyNeedsAReceiver() throws Exception {
		OrderDetailActivity detail = buy(0, 1);
		// Subtracting at count 1 leaves the count at 1 and the total at 178.0.
		click(detail, R.id.orderdetailsub);
		assertEquals("1", text(detail, R.id.orderdetailbuycount));
		assertEquals("178.0", text(detail, R.id.orderdetailbuyam));
		// 999 clicks from 1 would reach 1000, yet the count stops at 999, so the upper bound holds
		// as well.
		for (int i = 0; i < 999; i++) {
			click(detail, R.id.orderdetailadd);
		}
		assertEquals("999", text(detail, R.id.orderdetailbuycount));
		assertEquals("x 999", text(detail, R.id.orderdetailcountshow));
		assertEquals("167842.0", text(detail, R.id.orderdetailbuyam));
		// Without a receiver the buy click starts nothing and only shows the toast.
		assertNull(click(detail, R.id.orderdetailbuybtn));
		assertEquals("请先选择收货人地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidAnswerShowsThePaidResult() throws Exception {
		OrderDetailActivity detail = buy(0, 1);
		String ai = receiver(detail);
		// The payment class is set to answer paid for this test only; the @After method resets it.
		Alipay.setPaidForTests(true);
		Intent toResult = pay(detail);
		assertEquals("9000", toResult.getStringExtra("status"));
		// The order carries the address id that the server returned in receiver.
		assertEquals(ai, ((Order) toResult.getSerializableExtra("order")).ad.ai);
		OrderResultActivity result = start(toResult);
		assertEquals("付款成功, 付款金额为:178.0元", text(result, R.id.orderresultdesc));
		assertEquals(View.GONE, result.findViewById(R.id.orderresultrepayyout).getVisibility());
		assertEquals("查看订单", text(result, R.id.orderresultchangeord));
	}

	@Test
	public void buyWithTheServerDownSaysSoAndOpensNothing() throws Exception {
		OrderDetailActivity detail = buy(0, 1);
		receiver(detail);
		Backend.server().down = true;
		try {
			detail.findViewById(R.id.orderdetailbuybtn).performClick();
			Backend.toast("连接服务器失败，请检查网络");
		} finally {
			Backend.server().down = false;
		}
		// The failed request started no activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** The user adds an address and picks it in the receiver picker; its id. */
	private String receiver(OrderDetailActivity detail) throws Exception {
		// The address is added straight through the server, whose JSON reply gives its id as ai.
		String ai = (String) new Gson().fromJson(Backend.post("WAddressSubmitServlet", "ui", user.ui, "rn", "王五", "rp", "13900000002", "rq", "上海", "rd", "南京路2号"), Map.class).get("ai");
		SelectReceiverAddrListActivity select = start(click(detail, R.id.orderdetailreceiverlayout));
		ListView selectList = select.findViewById(R.id.receiveraddrlist);
		// A new user has only this address, so the picker shows one row.
		Backend.waitUntil(() -> selectList.getCount() == 1);
		selectList.getAdapter().getView(0, null, selectList).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		back(detail, select);
		return ai;
	}

	/** A new user buys style s of the first flower, count n, as the flower's buy button does. */
	private OrderDetailActivity buy(int s, int n) throws Exception {
		user = Backend.register();
		// f1's co list holds its styles; s picks one of them and is passed as colortype.
		Flower flower = new Gson().fromJson(Backend.post("WFlowerDetailServlet", "fd", "f1"), Flower.class);
		Intent intent = new Intent(JamendoApplication.getInstance(), OrderDetailActivity.class);
		intent.putExtra("colortype", flower.co.get(s));
		intent.putExtra("flower", flower);
		intent.putExtra("buycount", n);
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	private static Intent pay(Activity a) throws Exception {
		a.findViewById(R.id.orderdetailbuybtn).performClick();
		Backend.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
