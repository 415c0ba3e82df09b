package com.torrivia.liu.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.Alipay;
import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.UserInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
	public void unpaid() {
		Alipay.setPaidForTests(false);
	}

	@Test
	public void orderWithReceiverCardAndRemarkIsSubmittedAndLeftUnpaid() throws Exception {
		OrderDetailActivity detail = buy(1, 2);
		assertEquals("406.0", text(detail, R.id.orderdetailbuyam));
		// receiver: the picker's manager adds one, the picker returns it
		SelectReceiverAddrListActivity select = start(click(detail, R.id.orderdetailreceiverlayout));
		ReceiverAddressListActivity manager = start(click(select, R.id.receiveraddrmanager));
		ListView managerList = manager.findViewById(R.id.receiveraddresslistview);
		AddReceiverActivity add = start(click(managerList.getAdapter().getView(0, null, managerList).findViewById(R.id.receiveraddressadd), manager));
		fill(add, R.id.addreceivername, "李四", R.id.addreceiverphone, "13900000001", R.id.addreceiverregion, "北京", R.id.addreceiveraddr, "朝阳路1号");
		click(add, R.id.addreceiversave);
		Backend.waitUntil(add::isFinishing);
		back(manager, add);
		Backend.waitUntil(() -> managerList.getCount() == 2);
		manager.finish();
		back(select, manager);
		ListView selectList = select.findViewById(R.id.receiveraddrlist);
		Backend.waitUntil(() -> selectList.getCount() == 1);
		selectList.getAdapter().getView(0, null, selectList).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		back(detail, select);
		assertEquals("收货人:李四", text(detail, R.id.orderdetailreceivenm));
		// greeting card and remark
		AddWishContentActivity card = start(click(detail, R.id.orderdetailwishcontentlayout));
		fill(card, R.id.addwishname, "小王", R.id.addwishcontent, "生日快乐");
		click(card, R.id.addwishsave);
		back(detail, card);
		assertEquals("生日快乐", text(detail, R.id.orderdetailbuywc));
		fill(detail, R.id.orderdetailbuyrk, "下午送");
		// buy: the payment stand-in answers unpaid, the app cancels the payment and shows the result
		Intent toResult = pay(detail, R.id.orderdetailbuybtn);
		assertEquals("7000", toResult.getStringExtra("status"));
		Order order = (Order) toResult.getSerializableExtra("order");
		assertEquals("下午送", order.rm);
		assertEquals("小王", order.hk.wn);
		assertEquals("李四", order.ad.rn);
		assertEquals("待付款", post("WOrderDetailServlet", "ui", user.ui, "oi", order.oi).get("st"));
		OrderResultActivity result = start(toResult);
		assertEquals("您有:406.0元未完成支付", text(result, R.id.orderresultdesc));
		assertEquals(View.VISIBLE, result.findViewById(R.id.orderresultrepayyout).getVisibility());
		ListView wishes = result.findViewById(R.id.orderresultwishlist);
		Backend.waitUntil(() -> wishes.getCount() > 0);
		assertEquals(WishCategoryActivity.class.getName(), click(result, R.id.orderresultwish).getComponent().getClassName());
		assertEquals("7000", pay(result, R.id.orderresultrepay).getStringExtra("status"));
		assertEquals("修改订单", text(result, R.id.orderresultchangeord));
		OrderDetailActivity change = start(click(result, R.id.orderresultchangeord));
		click(change, R.id.orderdetailadd);
		click(change, R.id.orderdetailsave);
		Backend.waitUntil(change::isFinishing);
		back(result, change);
		assertEquals("您有:604.0元未完成支付", text(result, R.id.orderresultdesc));
	}

	@Test
	public void countStaysWithinItsBoundsAndBuyNeedsAReceiver() throws Exception {
		OrderDetailActivity detail = buy(0, 1);
		click(detail, R.id.orderdetailsub);
		assertEquals("1", text(detail, R.id.orderdetailbuycount));
		assertEquals("178.0", text(detail, R.id.orderdetailbuyam));
		for (int i = 0; i < 999; i++) {
			click(detail, R.id.orderdetailadd);
		}
		assertEquals("999", text(detail, R.id.orderdetailbuycount));
		assertEquals("x 999", text(detail, R.id.orderdetailcountshow));
		assertEquals("167842.0", text(detail, R.id.orderdetailbuyam));
		assertNull(click(detail, R.id.orderdetailbuybtn));
		assertEquals("请先选择收货人地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidAnswerShowsThePaidResult() throws Exception {
		OrderDetailActivity detail = buy(0, 1);
		String ai = (String) post("WAddressSubmitServlet", "ui", user.ui, "rn", "王五", "rp", "13900000002", "rq", "上海", "rd", "南京路2号").get("ai");
		SelectReceiverAddrListActivity select = start(click(detail, R.id.orderdetailreceiverlayout));
		ListView selectList = select.findViewById(R.id.receiveraddrlist);
		Backend.waitUntil(() -> selectList.getCount() == 1);
		selectList.getAdapter().getView(0, null, selectList).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		back(detail, select);
		Alipay.setPaidForTests(true);
		Intent toResult = pay(detail, R.id.orderdetailbuybtn);
		assertEquals("9000", toResult.getStringExtra("status"));
		assertEquals(ai, ((Order) toResult.getSerializableExtra("order")).ad.ai);
		OrderResultActivity result = start(toResult);
		assertEquals("付款成功, 付款金额为:178.0元", text(result, R.id.orderresultdesc));
		assertEquals(View.GONE, result.findViewById(R.id.orderresultrepayyout).getVisibility());
		assertEquals("查看订单", text(result, R.id.orderresultchangeord));
	}

	/** A new user buys style s of the first flower, count n, as the flower's buy button does. */
	private OrderDetailActivity buy(int s, int n) throws Exception {
		Backend.server();
		String ph = String.valueOf(15000000000L + System.nanoTime() % 1000000000L);
		post("WVerifyCodeServlet", "ln", ph);
		user = new Gson().fromJson(new Gson().toJson(post("WRegisterServlet", "ln", ph, "pw", "x", "vc", Backend.server().codeFor(ph))), UserInfo.class);
		JamendoApplication.getInstance().setUserInfo(user);
		Flower flower = new Gson().fromJson(new Gson().toJson(post("WFlowerDetailServlet", "fd", "f1")), Flower.class);
		Intent intent = new Intent(JamendoApplication.getInstance(), OrderDetailActivity.class);
		intent.putExtra("colortype", flower.co.get(s));
		intent.putExtra("flower", flower);
		intent.putExtra("buycount", n);
		return Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static Intent click(Activity a, int id) {
		return click(a.findViewById(id), a);
	}

	private static Intent click(View v, Activity a) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent pay(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Backend.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void back(Activity to, Activity from) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void fill(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((TextView) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Map<?, ?> post(String servlet, String... kv) throws Exception {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL.DOMAIN + servlet).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(UTF_8));
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), UTF_8), Map.class);
	}
}
