package com.torrivia.liu.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.UserInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAddressListActivityTest {

	@Test
	public void profileListsAddsAndEditsReceiverAddresses() throws Exception {
		Backend.server();
		String ph = String.valueOf(17000000000L + System.nanoTime() % 1000000000L);
		post("WVerifyCodeServlet", "ln", ph);
		UserInfo user = new Gson().fromJson(new Gson().toJson(post("WRegisterServlet", "ln", ph, "pw", "x", "vc", Backend.server().codeFor(ph))), UserInfo.class);
		JamendoApplication.getInstance().setUserInfo(user);
		post("WAddressSubmitServlet", "ui", user.ui, "rn", "张三", "rp", "13900000004", "rq", "深圳", "rd", "深南路4号");
		UserEditActivity profile = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		ReceiverAddressListActivity list = start(click(profile, profile.findViewById(R.id.user_ly_addr)));
		ListView rows = list.findViewById(R.id.receiveraddresslistview);
		Backend.waitUntil(() -> rows.getCount() == 2);
		assertEquals("深南路4号", text(rows.getAdapter().getView(0, null, rows), R.id.receiveaddressaddr));
		// add: each empty field gets its message
		AddReceiverActivity add = start(click(list, rows.getAdapter().getView(1, null, rows).findViewById(R.id.receiveraddressadd)));
		add.findViewById(R.id.addreceiversave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		fill(add, R.id.addreceivername, "李雷", R.id.addreceiverphone, "13900000005", R.id.addreceiverregion, "杭州");
		add.findViewById(R.id.addreceiversave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		fill(add, R.id.addreceiveraddr, "西湖路5号");
		add.findViewById(R.id.addreceiversave).performClick();
		Backend.waitUntil(add::isFinishing);
		back(list, add);
		Backend.waitUntil(() -> rows.getCount() == 3);
		// edit the first: the form comes filled in
		AddReceiverActivity edit = start(click(list, rows.getAdapter().getView(0, null, rows)));
		assertEquals("张三", text(edit.getWindow().getDecorView(), R.id.addreceivername));
		fill(edit, R.id.addreceiveraddr, "深南路6号");
		edit.findViewById(R.id.addreceiversave).performClick();
		Backend.waitUntil(edit::isFinishing);
		back(list, edit);
		Backend.waitUntil(() -> "深南路6号".equals(text(rows.getAdapter().getView(0, null, rows), R.id.receiveaddressaddr)));
		assertEquals(3, rows.getCount());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static Intent click(Activity a, android.view.View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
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

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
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
