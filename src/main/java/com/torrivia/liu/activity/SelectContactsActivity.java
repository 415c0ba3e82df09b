/*
 * Lets the user pick up to five phone contacts from the device address book and returns them to
 * the caller. onCreate loads any contacts already chosen into a horizontal strip of chips, then
 * reads the phone numbers, converts each name to pinyin initials and sorts the rows by first
 * letter, with a letter header row before each group. Tapping a row adds or removes a chip, and
 * typing in the search box shows a filtered copy of the list that shares the same row objects. OK
 * sends the chip list back under "selectcontacts"; cancel closes with no result.
 */
package com.torrivia.liu.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.adapter.SelectContactsApdater;
import com.torrivia.liu.adapter.SelectedContactsTempApdater;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;
import com.torrivia.liu.utils.Global;
import com.torrivia.liu.utils.MyUtil;
import com.torrivia.liu.utils.ToastManager;
import com.torrivia.liu.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SelectContactsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SelectedContactsTempApdater.OnItemClickListener,
		ClearEditText.TextChangedListener, View.OnClickListener {

	private SelectContactsApdater selectContactsApdater;

	private ListView selectcontactslist;

	private ClearEditText selectcontactssearch;

	/**
	 * Full sorted list of header and contact rows, built once by getPhoneContacts and restored
	 * whenever the search text becomes empty.
	 */
	private WishReceiverModel simReceiverModel;

	private List<WishReceiver> titleList;

	/**
	 * Reused by every search, so it is cleared and refilled on each text change rather than
	 * reallocated.
	 */
	private ArrayList<WishReceiver> tempList;

	private WishReceiverModel tempReceiverModel = new WishReceiverModel();

	/**
	 * Used only as a set of letters that already have a header row in the current search result.
	 */
	private HashMap tempSpellMap = new HashMap();

	private RecyclerView selectcontactsrecycler;

	private SelectedContactsTempApdater selectedContactsTempApdater;

	private TextView selectcontactsok;

	private ImageView selectcontactscancel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_contacts);
		tempList = new ArrayList<WishReceiver>();
		selectcontactslist = (ListView) findViewById(R.id.selectcontactslist);
		selectContactsApdater = new SelectContactsApdater(this);
		selectcontactslist.setAdapter(selectContactsApdater);
		selectcontactslist.setOnItemClickListener(this);

		selectcontactsrecycler = (RecyclerView) findViewById(R.id.selectcontactsrecycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this,
				LinearLayoutManager.HORIZONTAL, false);
		selectcontactsrecycler.setLayoutManager(layoutManager);
		WishReceiverModel wishReceiverModel = (WishReceiverModel) getIntent()
				.getSerializableExtra("selectcontacts");
		if (wishReceiverModel == null) {
			wishReceiverModel = new WishReceiverModel();
			wishReceiverModel.list = new ArrayList<WishReceiver>();
		}
		selectedContactsTempApdater = new SelectedContactsTempApdater(this);
		// The chip adapter must hold its model before getPhoneContacts runs, because isSameContact
		// reads that model to pre-mark contacts that were already chosen.
		selectedContactsTempApdater.setData(wishReceiverModel);
		selectcontactsrecycler.setAdapter(selectedContactsTempApdater);
		selectedContactsTempApdater.setOnItemClickListener(this);
		selectcontactsok = (TextView) findViewById(R.id.selectcontactsok);
		selectcontactsok.setOnClickListener(this);
		selectcontactscancel = (ImageView) findViewById(R.id.selectcontactscancel);
		selectcontactscancel.setOnClickListener(this);

		selectcontactssearch = (ClearEditText) findViewById(R.id.selectcontactssearch);
		selectcontactssearch.setTextChangedListener(this);
		getPhoneContacts();
		selectContactsApdater.setData(simReceiverModel);
		buildListData();
	}

	private void buildListData() {
	}

	/**
	 * Returns an uppercase pinyin initial for a character that has a pinyin reading, the character
	 * itself for a lowercase ASCII letter, and "#" for anything else. Subtracting 32 maps a
	 * lowercase ASCII letter to uppercase, so a reading "zhang" gives 'Z'.
	 */
	public String getFirstChar(String chinese) {
		String first;
		char firstchar = chinese.charAt(0);
		String[] print = PinyinHelper.toHanyuPinyinStringArray(firstchar);
		if (print == null) {
			if (firstchar >= 'a' && firstchar <= 'z') {
				first = String.valueOf(firstchar);
			} else {
				first = "#";
			}
		} else {
			// 拼音首字母转大写
			first = String.valueOf((char) (print[0].charAt(0) - 32));
		}
		if (first == null) {
			first = "?";
		}
		return first;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WishReceiver wishReceiver = (WishReceiver) parent
				.getItemAtPosition(position);
		// isSelected on the tapped row decides whether the tap removes its chip or adds one.
		if (wishReceiver.isSelected) {
			// 删除选中
			removeSameContactTemp(selectedContactsTempApdater.wishReceiverModel,
					wishReceiver.ph);
		} else {
			boolean rs = addContactByPhone(
					selectedContactsTempApdater.wishReceiverModel, wishReceiver.ph,
					wishReceiver.nm);
			// addContactByPhone refuses a duplicate number or a sixth contact; returning here
			// leaves the row unchecked and skips the redraw.
			if (!rs) {
				return;
			}
			// New chips are appended at the end, so scrolling to the last index keeps the one just
			// added in view.
			selectcontactsrecycler
					.scrollToPosition(selectedContactsTempApdater.wishReceiverModel.list
							.size() - 1);
		}
		// Filtered rows are the same objects as the full list, so this flag stays correct after
		// the search text changes.
		wishReceiver.isSelected = !wishReceiver.isSelected;
		selectContactsApdater.notifyDataSetChanged();
		selectedContactsTempApdater.notifyDataSetChanged();
		// The chip strip is hidden whenever no contact is chosen.
		if (selectedContactsTempApdater.wishReceiverModel.list.isEmpty()) {
			selectcontactsrecycler.setVisibility(View.GONE);
		} else {
			selectcontactsrecycler.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The column indexes below must match the order of this projection.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			"display_name", "data1", "photo_id", "contact_id" };

	/** 联系人显示名称 **/
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 电话号码 **/
	private static final int PHONES_NUMBER_INDEX = 1;

	/** 头像ID **/
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/** 联系人的ID **/
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Used as a set of first letters that already have a header row while the full list is built.
	 */
	private Map firstSpellMap;

	/**
	 * 得到手机通讯录联系人信息
	 **/
	private WishReceiverModel getPhoneContacts() {
		firstSpellMap = new HashMap();
		simReceiverModel = new WishReceiverModel();
		titleList = new ArrayList<WishReceiver>();
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		ArrayList<WishReceiver> list = new ArrayList<WishReceiver>();
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空的或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				WishReceiver receiver = new WishReceiver();

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				// 得到联系人ID
				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				// 得到头像ID
				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				// Empty names get a placeholder, so an empty string never reaches
				// converterToSpell.
				receiver.nm = TextUtils.isEmpty(contactName) ? "未知姓名" : contactName;

				// Normalises the number so it matches chips by plain string equality, for example
				// "+86 138-0000-0000" becomes "13800000000".
				receiver.ph = phoneNumber.replaceAll("\\+86", "")
						.replaceAll("-", "").replaceAll(" ", "");
				receiver.py = converterToSpell(receiver.nm);

				receiver.fir = receiver.py.substring(0, 1);

				// The header row is added just before the first contact with that letter, so after
				// the sort it comes before the whole group.
				if (!firstSpellMap.containsKey(receiver.fir)) {
					firstSpellMap.put(receiver.fir,
							receiver.fir);
					WishReceiver spell = new WishReceiver();
					spell.nm = receiver.fir;
					spell.py = receiver.fir;
					spell.fir = receiver.fir;
					spell.isTag = true;
					list.add(spell);
					titleList.add(spell);
				}
				// Marks a contact already in the chip list as selected and refreshes that chip's
				// stored name.
				if (isSameContact(receiver.ph, receiver.nm)) {
					receiver.isSelected = true;
				}
				list.add(receiver);
			}

			phoneCursor.close();
		}
		// SortByName compares only fir, and Collections.sort is stable, so each header keeps its
		// place ahead of the contacts with the same letter and contacts keep their cursor order
		// within a group.
		Collections.sort(list, new SortByName()); // 自定义的类
		simReceiverModel.list = list;
		return simReceiverModel;
	}

	class SortByName implements Comparator {
		/**
		 * Orders rows by the string comparison of fir alone, so "a" sorts before "b" and two rows
		 * with the same letter compare equal.
		 */
		public int compare(Object o1, Object o2) {
			WishReceiver w1 = (WishReceiver) o1;
			WishReceiver w2 = (WishReceiver) o2;
			if (w1.fir.compareTo(w2.fir) < 0) {
				return -1;
			} else if (w1.fir.compareTo(w2.fir) > 0) {
				return 1;
			}
			return 0;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Clearing the search box restores the full list without filtering again.
		if (s.toString().equals("")) {
			selectContactsApdater.setData(simReceiverModel);
			selectContactsApdater.notifyDataSetChanged();
		} else {
			tempList.clear();
			tempSpellMap.clear();
			for (int i = 0; i < simReceiverModel.list.size(); i++) {
				WishReceiver wishReceiver = simReceiverModel.list.get(i);
				if (!wishReceiver.isTag) {
					// A contact matches if the query occurs in its name or number, or if its
					// lowercase form occurs in the pinyin initials, so "zs" finds a name whose
					// initials are "zs".
					if (wishReceiver.nm.indexOf(s.toString()) >= 0
							|| wishReceiver.ph.indexOf(s.toString()) >= 0
							|| wishReceiver.py.indexOf(s.toString().toLowerCase()) >= 0) {
						// Header rows from the full list are skipped above and rebuilt here only
						// for letters that have matches; the source is already sorted, so each new
						// header lands just before its group.
						if (!tempSpellMap.containsKey(wishReceiver.fir)) {
							tempSpellMap.put(wishReceiver.fir,
									wishReceiver.fir);
							WishReceiver spell = new WishReceiver();
							spell.nm = wishReceiver.fir;
							spell.py = wishReceiver.fir;
							spell.fir = wishReceiver.fir;
							spell.isTag = true;
							tempList.add(spell);
						}
						tempList.add(wishReceiver);
					}
				}
			}
			tempReceiverModel.list = tempList;
			selectContactsApdater.setData(tempReceiverModel);
			selectContactsApdater.notifyDataSetChanged();
		}

	}

	/**
	 * Builds a lowercase key from a name: each character above 128 that MyUtil.isChineseByREG
	 * accepts adds the first letter of its first toneless pinyin reading, and every other
	 * character is copied, so "张三" gives "zs" and "Tom" gives "tom".
	 */
	public static String converterToSpell(String chines) {
		String pinyinName = "";
		char[] nameChar = chines.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128 && MyUtil.isChineseByREG(nameChar[i] + "")) {
				try {
					pinyinName += PinyinHelper.toHanyuPinyinStringArray(
							nameChar[i], defaultFormat)[0].charAt(0);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName.toLowerCase();
	}

	/**
	 * Matches by phone only; a match overwrites the chip's name with the address-book name.
	 */
	private boolean isSameContact(String phone, String name) {
		for (int i = 0; i < selectedContactsTempApdater.wishReceiverModel.list
				.size(); i++) {
			WishReceiver wishReceiver = selectedContactsTempApdater.wishReceiverModel.list
					.get(i);
			if (wishReceiver.ph.equals(phone)) {
				wishReceiver.nm = name;
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first chip with this number; the break also stops the loop from skipping an
	 * entry after the removal shifts the indexes.
	 */
	public static void removeSameContactTemp(
			WishReceiverModel wishReceiverModel, String phone) {
		for (int i = 0; i < wishReceiverModel.list.size(); i++) {
			WishReceiver wishReceiver = wishReceiverModel.list.get(i);
			if (wishReceiver.ph.equals(phone)) {
				wishReceiverModel.list.remove(i);
				break;
			}
		}
	}

	public static boolean addContactByPhone(
			WishReceiverModel wishReceiverModel, String phone, String name) {
		if (wishReceiverModel == null) {
			wishReceiverModel = new WishReceiverModel();
			wishReceiverModel.list = new ArrayList<WishReceiver>();
		}
		// The limit is five chips: a list that already holds five shows a toast and returns false,
		// and a number already present also returns false.
		int len = wishReceiverModel.list.size();
		if (len < 5) {
			for (int i = 0; i < len; i++) {
				WishReceiver wishReceiver = wishReceiverModel.list.get(i);
				if (wishReceiver.ph.equals(phone)) {
					return false;
				}
			}
			WishReceiver wishReceiver = new WishReceiver();
			wishReceiver.ph = phone;
			wishReceiver.nm = name;
			wishReceiverModel.list.add(wishReceiver);
		} else {
			ToastManager.getInstance().show("最多只能同时送5个人");
			return false;
		}
		return true;
	}

	public HashMap<String, Integer> pinyinMap = new HashMap<String, Integer>();

	public HashMap<String, Integer> getPinyinMap() {
		return pinyinMap;
	}

	public void setPinyinMap(String pinyin, int items) {
		this.pinyinMap.put(pinyin, items);
	}

	/**
	 * Scans whichever model the list adapter is showing, which may be the filtered search result,
	 * and clears the first matching contact row.
	 */
	private void changeNotSelected(String phone) {
		for (int i = 0; i < selectContactsApdater.wishReceiverModel.list.size(); i++) {
			WishReceiver wishReceiver = selectContactsApdater.wishReceiverModel.list
					.get(i);
			if (!wishReceiver.isTag) {
				if (wishReceiver.ph.equals(phone)) {
					wishReceiver.isSelected = false;
					selectContactsApdater.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public void onItemClick(View view, int position, WishReceiver wishReceiver) {
		// Removing a chip takes two taps: the first sets isClose and redraws that chip, the second
		// removes it and unchecks the matching row in the contact list.
		if(wishReceiver.isClose){
			selectedContactsTempApdater.wishReceiverModel.list.remove(position);
			selectedContactsTempApdater.notifyItemRemoved(position);
			changeNotSelected(wishReceiver.ph);
		}else{
			wishReceiver.isClose = true;
			selectedContactsTempApdater.notifyItemChanged(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectcontactsok:
			Intent intent = new Intent();
			intent.putExtra("selectcontacts",
					selectedContactsTempApdater.wishReceiverModel);
			// The caller receives the chip model under the same "selectcontacts" key it used to
			// pass the starting selection in.
			setResult(Global.ReturnSelectContactsCode, intent);
			finish();
			break;
		case R.id.selectcontactscancel:
			finish();
			break;
		default:
			break;
		}

	}

}
