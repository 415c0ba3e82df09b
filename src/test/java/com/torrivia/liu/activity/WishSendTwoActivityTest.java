/*
 * Covers step 2 of sending, which is choosing receivers, and the result screen after a send.
 * Receivers come from typed numbers or from the contacts picker, an activity started for a result.
 * The test builds the picker from the started intent, drives it, then feeds its result back to
 * step 2 by hand. Contacts.install seeds the device contacts as name and phone pairs before step 2
 * opens. open registers a user and passes in a greeting and a song the way step 1 does.
 */
package com.torrivia.liu.activity;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.Backend;
import com.torrivia.liu.Contacts;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.utils.Global;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WishSendTwoActivityTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void typedAndPickedReceiversGetTheWishAndTheResultSuggestsFlowers() throws Exception {
		// Name and number pairs. The contact with an empty number never appears in the picker, and
		// the +86 number appears without its prefix and dashes.
		Contacts.install("张三", "+86 138-0013-8000", "李四", "13900139000", "无号码", "", "王五", "13600136000", "Tom", "13700137000", "钱七", "13300133000", "赵六", "13500135000");
		WishSendTwoActivity two = open();
		ListView receivers = two.findViewById(R.id.sendtwoselectphone);
		// Sending with no receivers is refused.
		two.findViewById(R.id.sendtwosendbtn).performClick();
		Backend.toast("请先添加接收人号码");

		EditText phone = two.findViewById(R.id.sendtwoaddphone);
		View add = two.findViewById(R.id.sendtwoaddphonebtn);
		phone.setText("1381234");
		// The add button appears for an 11-digit number and stays hidden for 7 digits.
		assertEquals(View.GONE, add.getVisibility());
		phone.setText("12345678901");
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// An 11-digit number can still be refused when tapped, here one starting with 12.
		Backend.toast("请输入正确的手机号");
		phone.setText("15912345678");
		add.performClick();
		assertEquals("", phone.getText().toString());
		// The receiver adapter has two rows beyond the receivers, and the first receiver sits at
		// position 1; a typed number has no contact name.
		assertEquals(1, receivers.getAdapter().getCount() - 2);
		assertEquals("未知姓名", text(row(receivers, 1), R.id.receivername));

		// The contacts picker: contacts grouped under the first letter of their pinyin, searchable.
		two.findViewById(R.id.sendtwocontactsbtn).performClick();
		assertEquals(Global.RequestSelectContactsCode, shadowOf(two).getNextStartedActivityForResult().requestCode);
		Intent pick = shadowOf(two).getNextStartedActivity();
		// The picker is built from the intent step 2 started, because Robolectric does not launch
		// it.
		ActivityController<SelectContactsActivity> picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup();
		SelectContactsActivity select = picker.get();
		ListView contacts = select.findViewById(R.id.selectcontactslist);
		// Five letter headers group six contacts, so positions run L 0, 李四 1, Q 2, 钱七 3, T 4, Tom
		// 5, W 6, 王五 7, Z 8, 张三 9, 赵六 10.
		assertEquals("L 李四 Q 钱七 T Tom W 王五 Z 张三 赵六", Contacts.names(contacts));
		assertEquals("13800138000", text(row(contacts, 9), R.id.selectcontactsphone));
		EditText search = select.findViewById(R.id.selectcontactssearch);
		// Search matches pinyin initials, digits of the number or characters of the name, and
		// keeps a header only for groups with a match.
		search.setText("zs");
		assertEquals("Z 张三", Contacts.names(contacts));
		search.setText("1390");
		assertEquals("L 李四", Contacts.names(contacts));
		search.setText("王");
		assertEquals("W 王五", Contacts.names(contacts));
		// Clearing the search restores the full list, so the positions above hold again.
		search.setText("");
		// Picks 张三, 李四, 钱七 and 王五.
		for (int p : new int[] { 9, 1, 3, 7 }) {
			contacts.performItemClick(null, p, p);
		}
		assertTrue(((Checkable) row(contacts, 9).findViewById(R.id.selectcontactscheckbox)).isChecked());
		RecyclerView chips = select.findViewById(R.id.selectcontactsrecycler);
		// Five chips: the four picks plus the number already typed in step 2, which the picker
		// starts with.
		assertEquals(5, chips.getAdapter().getItemCount());
		// Position 5 is Tom; a sixth receiver is refused with the limit toast and no chip is
		// added.
		contacts.performItemClick(null, 5, 5);
		Backend.toast("最多只能同时送5个人");
		assertEquals(5, chips.getAdapter().getItemCount());
		// A chip tapped once shows its X, tapped again it goes and its contact is unchecked.
		chip(chips, 2).performClick();
		assertEquals("李四  X", text(chip(chips, 2), R.id.selectcontactstempname));
		chip(chips, 2).performClick();
		assertEquals(4, chips.getAdapter().getItemCount());
		assertFalse(((Checkable) row(contacts, 1).findViewById(R.id.selectcontactscheckbox)).isChecked());
		select.findViewById(R.id.selectcontactsok).performClick();
		assertEquals(Global.ReturnSelectContactsCode, shadowOf(select).getResultCode());
		assertTrue(select.isFinishing());
		// The picker is torn down before its result is delivered, as happens when it finishes.
		picker.pause().stop().destroy();
		shadowOf(two).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Four receivers: the typed number plus 张三, 钱七 and 王五.
		assertEquals(4, receivers.getAdapter().getCount() - 2);

		// Tapping a receiver's delete view takes it off the list.
		row(receivers, 1).findViewById(R.id.sildedeleteview).performClick();
		assertEquals(3, receivers.getAdapter().getCount() - 2);
		// Deleting the typed number makes 张三 the first receiver.
		assertEquals("张三", text(row(receivers, 1), R.id.receivername));

		two.findViewById(R.id.sendtwosendbtn).performClick();
		// Sending goes through the backend, so the started activity is polled for.
		Backend.waitUntil(() -> shadowOf(two).peekNextStartedActivity() != null);
		Intent done = shadowOf(two).getNextStartedActivity();
		assertEquals(WishSendResultActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("1", done.getStringExtra("sendrs"));
		WishSendResultActivity result = Robolectric.buildActivity(WishSendResultActivity.class, done).setup().get();
		// Three wishes were sent, one per remaining receiver, and 张三 shows with the normalized
		// number.
		assertEquals("您已成功送出 3 个祝福", text(result, R.id.sendresultdesc));
		ListView sent = result.findViewById(R.id.sendresultselectphone);
		assertEquals("13800138000", text(row(sent, 0), R.id.receiverphone));
		AbsListView flowers = result.findViewById(R.id.sendresultflowerlist);
		// Flower suggestions load separately, so their count of 4 is waited for.
		Backend.waitUntil(() -> flowers.getAdapter().getCount() == 4);
		row(flowers, 0).performClick();
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(FlowerDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the tapped flower, whose nm is the row's text.
		assertEquals(text(row(flowers, 0), R.id.flowerlisttext), ((Flower) detail.getSerializableExtra("flower")).nm);
	}

	@Test
	public void aContactWithoutANameIsPickedAsUnknown() throws Exception {
		// A null name and an empty name both become the placeholder name and sort under that
		// name's letter.
		Contacts.install(null, "13100131000", "", "13200132000", "李四", "13900139000");
		WishSendTwoActivity two = open();
		two.findViewById(R.id.sendtwocontactsbtn).performClick();
		SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class, shadowOf(two).getNextStartedActivity()).setup().get();
		assertEquals("L 李四 W 未知姓名 未知姓名", Contacts.names(select.findViewById(R.id.selectcontactslist)));
	}

	/** Step 2 as step 1's 下一步 opens it: the first greeting and the first birthday song, logged in. */
	private static WishSendTwoActivity open() throws Exception {
		Backend.register();
		Intent intent = new Intent(JamendoApplication.getInstance(), WishSendTwoActivity.class);
		// The greeting is the first item of category b1 and the song the first of category 1, each
		// fetched from the backend.
		intent.putExtra("swish", new Gson().fromJson(Backend.post("WCategoryWishServlet", "ci", "b1", "cp", "1"), HomeWishModel.class).list.get(0));
		intent.putExtra("wish", new Gson().fromJson(Backend.post("WCategoryWishServlet", "ci", "1", "cp", "1"), HomeWishModel.class).list.get(0));
		WishSendTwoActivity two = Robolectric.buildActivity(WishSendTwoActivity.class, intent).setup().get();
		// The send description shows the song's name.
		assertEquals("生日快乐", text(two, R.id.sendtwosenddesc));
		return two;
	}

	private static View row(AbsListView list, int p) {
		// Builds a fresh row from the adapter with no recycled view, so it shows the adapter's
		// current data rather than what is on screen.
		return list.getAdapter().getView(p, null, list);
	}

	private static View chip(RecyclerView list, int p) {
		// Advancing 100 ms lets the chips list apply pending changes and lay out before the holder
		// is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.findViewHolderForAdapterPosition(p).itemView;
	}
}
