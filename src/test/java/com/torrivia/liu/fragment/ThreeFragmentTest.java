/*
 * Robolectric tests of the birthday list that the third bottom tab of HomeActivity shows, fed by
 * contacts that Contacts.install sets up before the app is launched. birthdays() launches the app,
 * switches to the tab and waits until all four rows are there; row() asks the adapter for a row's
 * view, and setBirthday() opens the date dialog from a row and confirms it. Calling birthdays() a
 * second time in one test launches the app again, and that is how the saved birthdays and their
 * order are checked. Backend.closeWindows runs after every test.
 */
package com.torrivia.liu.fragment;

import static com.torrivia.liu.Backend.text;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import com.torrivia.liu.Backend;
import com.torrivia.liu.Contacts;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThreeFragmentTest {

	@After
	public void closeWindows() {
		Backend.closeWindows();
	}

	@Test
	public void searchTheContactsSetBirthdaysKeptAndSortedByTheDaysLeft() throws Exception {
		Contacts.install("张三", "+86 138-0013-8000", "李四", "13900139000", "王五", "13600136000", "Tom", "13700137000");
		ListView list = birthdays();
		assertEquals("张三 李四 王五 Tom", Contacts.names(list));
		assertEquals("你还未添加Ta的生日", text(row(list, 0), R.id.selectcontactsbirthday));
		assertEquals("添加生日", text(row(list, 0), R.id.setbirthdaybtn));

		// The search field is looked up under the list's parent view, so it must sit inside that
		// parent next to the list.
		EditText search = ((View) list.getParent()).findViewById(R.id.birthdaysearch);
		// Both pinyin initials ("zs" for 张三) and a fragment of a number ("1390", in 李四's
		// 13900139000) narrow the list to a single contact, and empty text brings all four back in
		// their original order.
		search.setText("zs");
		assertEquals("z 张三", Contacts.names(list));
		search.setText("1390");
		assertEquals("l 李四", Contacts.names(list));
		search.setText("");
		assertEquals("张三 李四 王五 Tom", Contacts.names(list));

		// later is 40 days ahead of today, so row 1 gets a birthday 40 days away and row 2 (below)
		// gets one due today.
		Calendar today = Calendar.getInstance(), later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_MONTH, 40);
		setBirthday(list, 1, 1992, later);
		// Digits are not pattern letters in SimpleDateFormat, so "1992" stays literal and only MM
		// and dd come from later, which matches the year that was picked in the dialog.
		assertEquals(new SimpleDateFormat("1992-MM-dd").format(later.getTime()), text(row(list, 1), R.id.selectcontactsbirthday));
		assertEquals("  修改  ", text(row(list, 1), R.id.setbirthdaybtn));
		// Row 2's birthday falls today, so the countdown shows 今, the age is the current year
		// minus 2000, and the button is hidden. With row 1 at 40 days, the reopened list orders 王五
		// (0 days), then 李四 (40), then 张三 and Tom, who have no birthday and keep their install
		// order.
		setBirthday(list, 2, 2000, today);
		assertEquals("今", text(row(list, 2), R.id.countdowntext));
		assertEquals((today.get(Calendar.YEAR) - 2000) + "岁生日", text(row(list, 2), R.id.contactsage));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.setbirthdaybtn).getVisibility());

		// Opened again, the tab reads the birthdays from the local database: soonest first.
		assertEquals("王五 李四 张三 Tom", Contacts.names(birthdays()));
	}

	@Test
	public void aContactWithoutANameIsListedAsUnknown() throws Exception {
		// Both a null name and an empty name are shown as 未知姓名, and the rows keep the order the
		// contacts were installed in.
		Contacts.install(null, "13100131000", "张三", "13200132000", "", "13300133000", "Tom", "13400134000");
		assertEquals("未知姓名 张三 未知姓名 Tom", Contacts.names(birthdays()));
	}

	/** The birthday tab, reached from the app's start by its bottom button, once the contacts are read. */
	private static ListView birthdays() throws Exception {
		HomeActivity home = Backend.start(Backend.launch());
		// The bottom button must move the ViewPager to page index 2, the third page, before the
		// list is looked up.
		home.findViewById(R.id.bottom_tab_three).performClick();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.index_fragment_show)).getCurrentItem());
		ListView list = home.findViewById(R.id.birthdaylist);
		// The wait ends only at exactly four rows, which is the number of contacts each test
		// installs. A test with a different number would never meet this condition.
		Backend.waitUntil(() -> list.getAdapter().getCount() == 4);
		return list;
	}

	/** Taps the row's button, picks year and the day of date in the dialog, confirms. */
	private static void setBirthday(ListView list, int p, int year, Calendar date) {
		row(list, p).findViewById(R.id.setbirthdaybtn).performClick();
		// The dialog's content holds one ViewGroup with the DatePicker at child 0 and the OK
		// button at child 1, matching the layout that ChangeBirthDialog builds. Calendar.MONTH is
		// 0-based, as DatePicker.updateDate expects.
		ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((DatePicker) dialog.getChildAt(0)).updateDate(year, date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		((Button) dialog.getChildAt(1)).performClick();
	}

	private static View row(ListView list, int p) {
		// Passing no convertView makes the adapter produce the row for position p from its current
		// data, so each check reads the state after the last change rather than a view already on
		// screen.
		return list.getAdapter().getView(p, null, list);
	}
}
