/*
 * Walks the address list reached from the profile. A user registered with one address sees it as
 * row 0, plus a row holding the add button, so two rows mean one address. The add form is saved
 * empty, then partly filled to see its messages, then completely filled to add a third row.
 * Tapping an address row opens the same form filled in for editing. Each child screen is started
 * from the intent its click produced and handed back to the list with back, after which the list
 * is waited on to reload.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.back;
import static com.torrivia.liu.Backend.click;
import static com.torrivia.liu.Backend.start;
import static com.torrivia.liu.Backend.text;
import static com.torrivia.liu.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.torrivia.liu.Backend;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiverAddressListActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void profileListsAddsAndEditsReceiverAddresses() throws Exception {
		UserInfo user = Backend.register();
		Backend.post("WAddressSubmitServlet", "ui", user.ui, "rn", "张三", "rp", "13900000004", "rq", "深圳", "rd", "深南路4号");
		UserEditActivity profile = Robolectric.buildActivity(UserEditActivity.class).setup().get();
		ReceiverAddressListActivity list = start(click(profile, profile.findViewById(R.id.user_ly_addr)));
		ListView rows = list.findViewById(R.id.receiveraddresslistview);
		Backend.waitUntil(() -> rows.getCount() == 2);
		assertEquals("深南路4号", text(rows.getAdapter().getView(0, null, rows), R.id.receiveaddressaddr));
		// add: each empty field gets its message
		AddReceiverActivity add = start(click(list, rows.getAdapter().getView(1, null, rows).findViewById(R.id.receiveraddressadd)));
		add.findViewById(R.id.addreceiversave).performClick();
		// Idling the main looper lets the toast appear before the latest toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		// With every field empty, the name's message is the one shown.
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addreceivername, "李雷", R.id.addreceiverphone, "13900000005", R.id.addreceiverregion, "杭州");
		add.findViewById(R.id.addreceiversave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With name, phone and region filled, only the missing detailed address is reported.
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addreceiveraddr, "西湖路5号");
		add.findViewById(R.id.addreceiversave).performClick();
		Backend.waitUntil(add::isFinishing);
		back(list, add);
		Backend.waitUntil(() -> rows.getCount() == 3);
		// edit the first: the form comes filled in
		AddReceiverActivity edit = start(click(list, rows.getAdapter().getView(0, null, rows)));
		assertEquals("张三", text(edit, R.id.addreceivername));
		type(edit, R.id.addreceiveraddr, "深南路6号");
		edit.findViewById(R.id.addreceiversave).performClick();
		Backend.waitUntil(edit::isFinishing);
		back(list, edit);
		Backend.waitUntil(() -> "深南路6号".equals(text(rows.getAdapter().getView(0, null, rows), R.id.receiveaddressaddr)));
		// Editing changes a row in place, so there are still three rows.
		assertEquals(3, rows.getCount());
	}
}
