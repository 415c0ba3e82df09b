/*
 * Lists the phone's contacts with their birthdays, sorted by days until the next birthday, and
 * lets the user set a birthday for a contact. Birthdays stored earlier are read from the local
 * xUtils database into `birthdayMap`, keyed by phone number, and shown right away. A worker thread
 * then reads the contacts, merges in the stored birthdays by phone number and sorts them. It
 * passes the result to the handler, which makes it the current list. Search text filters that list
 * into reused temporary objects with letter header rows. A row button opens ChangeBirthDialog, and
 * its callback saves the chosen date back to the database.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.SelectContactsActivity;
import com.torrivia.liu.adapter.BirthdayContactsApdater;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;
import com.torrivia.liu.utils.MyUtil;
import com.torrivia.liu.view.ClearEditText;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ywl5320.pickaddress.ChangeBirthDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ThreeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, ClearEditText.TextChangedListener,
		BirthdayContactsApdater.OnClickButtonListener,ChangeBirthDialog.OnBirthListener,View.OnClickListener {
	/**
	 * The order of these columns must match the *_INDEX constants below, which read the cursor by
	 * position.
	 */
	private final static String[] PHONES_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Photo.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
    
    /**联系人显示名称**/
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    
    /**电话号码**/
    private static final int PHONES_NUMBER_INDEX = 1;

   /**头像ID**/
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    
    /**联系人的ID**/
    private static final int PHONES_CONTACT_ID_INDEX = 3;
    
    private ListView birthdaylist;
    private AQuery aquery;
    private WishReceiverModel simReceiverModel;
    private BirthdayContactsApdater birthdayContactsApdater;
    private ClearEditText birthdaysearch;
    private ArrayList<WishReceiver> tempList;
    private WishReceiverModel tempReceiverModel;
    /**
     * Raw map used as a set of first letters that already have a header row in the current search
     * result.
     */
    private HashMap tempSpellMap;
    /**
     * Scratch calendar reused by getCountdown; it is overwritten on every call.
     */
    private Calendar birthdayCalendar;
    /**
     * Today at midnight, set in onCreateView and used as the start point for every countdown.
     */
    private Calendar thisCalendar;
    private Gson gson = new Gson();
    private ChangeBirthDialog mChangeBirthDialog;
    private DbUtils dbUtils;
    private HashMap<String,WishReceiver> birthdayMap;
    
    /**
     * A what of 1 carries the contact model built on the worker thread. It replaces
     * simReceiverModel, so later searches filter the merged contacts rather than the database-only
     * list.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 1){
    			birthdayContactsApdater.setData(simReceiverModel = (WishReceiverModel)msg.obj);
				birthdayContactsApdater.notifyDataSetChanged();
    		}
    	};
    };
	
	/**
	 * These search holders are created once and cleared and refilled by each non-empty search.
	 */
	public ThreeFragment() {
		tempReceiverModel = new WishReceiverModel();
		tempList = new ArrayList<WishReceiver>();
		tempSpellMap = new HashMap();
	}
	
	
	@Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_three, null);
        aquery = new AQuery(view);
        createTable();
        birthdaylist = (ListView) view.findViewById(R.id.birthdaylist);
        birthdayContactsApdater = new BirthdayContactsApdater(getActivity());
        birthdaylist.setAdapter(birthdayContactsApdater);
        birthdayContactsApdater.setOnClickButtonListener(this);
        birthdaylist.setOnItemClickListener(this);
        birthdaysearch = (ClearEditText)view.findViewById(R.id.birthdaysearch);
        birthdaysearch.setTextChangedListener(this);
        
        // Clearing the time of day makes today and the birthday both start at midnight, so the
        // division in getCountdown counts whole days.
        thisCalendar = Calendar.getInstance();
		thisCalendar.setTime(new Date());
		thisCalendar.set(Calendar.HOUR_OF_DAY, 0);
		thisCalendar.set(Calendar.MINUTE, 0);
		thisCalendar.set(Calendar.SECOND, 0);
		thisCalendar.set(Calendar.MILLISECOND, 0);
		birthdayCalendar = Calendar.getInstance();
		simReceiverModel = new WishReceiverModel();
		birthdayMap = new HashMap<String, WishReceiver>();
		// The stored birthdays must be loaded before the contact thread starts, because
		// getPhoneContacts looks up birthdayMap.
		getBirthdayByDB();
        new GetPhoneContacts().start();
        return view;
    }
	
	/**
	 * Opens the database named "torrivia" at version 3; dbUtils must exist before getBirthdayByDB
	 * and any save.
	 */
	private void createTable(){
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(getActivity());
		daoConfig.setDbName("torrivia");
		daoConfig.setDbVersion(3);
		dbUtils = DbUtils.create(daoConfig);
	}
	
	/**
	 * Fills birthdayMap by phone number; when two stored rows share a number, the later one wins.
	 * The stored rows are also shown as the first list content.
	 */
	private void getBirthdayByDB(){
		try {
			List<WishReceiver> list= dbUtils.findAll(WishReceiver.class);
			if(list != null){
				WishReceiver wishReceiver;
				for(int i=0;i<list.size();i++){
					wishReceiver = list.get(i);
					birthdayMap.put(wishReceiver.ph, wishReceiver);
				}
			}
			simReceiverModel.list = list != null ? (ArrayList<WishReceiver>) list : new ArrayList<WishReceiver>();
			birthdayContactsApdater.setData(simReceiverModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
	}
	

	
	  /**
	   * Runs on the GetPhoneContacts thread and only builds a new model; the adapter is updated
	   * later through the handler.
	   */
	  private WishReceiverModel getPhoneContacts() {
		  WishReceiverModel tempModel = new WishReceiverModel();
	        ContentResolver resolver = getActivity().getContentResolver();
	        
	        // 获取手机联系人
	        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	                PHONES_PROJECTION, null, null, null);
	        ArrayList<WishReceiver> list = new ArrayList<WishReceiver>();
	        if (phoneCursor != null) {
	            while (phoneCursor.moveToNext()) {
	            	String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
	            	if(!TextUtils.isEmpty(phoneNumber)){
	            		WishReceiver receiver = new WishReceiver();
	            		String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
	                    Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
	                    Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
	                    receiver.nm = TextUtils.isEmpty(contactName) ? "未知姓名" : contactName;
	                    // The number is normalized so it matches stored keys: "+86 138-0000-0000"
	                    // becomes "13800000000".
	                    receiver.ph = phoneNumber.replaceAll("\\+86", "").replaceAll("-", "").replaceAll(" ", "");
	                    receiver.py = SelectContactsActivity.converterToSpell(receiver.nm);
	                    // First character of the spelling, used to group search results under
	                    // header rows.
	                    receiver.fir = receiver.py.substring(0, 1);
	                    // Only contacts whose normalized number has a stored entry get a birthday,
	                    // description and countdown.
	                    if(birthdayMap.containsKey(receiver.ph)){
	                    	WishReceiver wishReceiver = birthdayMap.get(receiver.ph);
	                    	receiver.bd = wishReceiver.bd;
	                    	receiver.bddesc = wishReceiver.bddesc;
	                    	receiver.countdown  = getCountdown(receiver);
	                    }
	                    list.add(receiver);
	            	}
	            }
	            phoneCursor.close();
	        }
	        // Ascending countdown puts the nearest birthday first; Collections.sort is stable, so
	        // equal countdowns keep the contact order.
	        Collections.sort(list,new SortCountdown());
	        tempModel.list = list;
	       return tempModel;
	    }
	    
	    
		public void getBirthday(){
			String url = Constant.URL.URL_DOMAIN_GETBIRTHDAY;
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("ui", "");
			aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					WishReceiverModel paramObject = gson.fromJson(json.toString(),
							WishReceiverModel.class);
					if(paramObject.rs.equals("1")){
					
					}else{
						System.out.println("HomePopularModelEEOER");
					}
				}
			});
		}



		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// An empty query shows the full current list again.
			if(s.toString().equals("")){
				birthdayContactsApdater.setData(simReceiverModel);
				birthdayContactsApdater.notifyDataSetChanged();
			
			}else{
				tempList.clear();
				tempSpellMap.clear();
				WishReceiver wishReceiver; 
				for(int i=0;i<simReceiverModel.list.size();i++){
					wishReceiver = simReceiverModel.list.get(i);
					// Header rows are skipped, and a contact matches when the query is a
					// case-sensitive substring of its name, phone or spelling. A header is added
					// before the first match of each letter only. Because the list is sorted by
					// countdown, matches Li, Wang, Lu give: L header, Li, W header, Wang, Lu.
					if(!wishReceiver.isTag && (wishReceiver.nm.indexOf(s.toString())>=0 || wishReceiver.ph.indexOf(s.toString())>=0 || wishReceiver.py.indexOf(s.toString())>=0)){
						if(!tempSpellMap.containsKey(wishReceiver.fir)){
							tempSpellMap.put(wishReceiver.fir, wishReceiver.fir);
							WishReceiver spell = new WishReceiver();
							spell.nm=wishReceiver.fir;
							spell.py=wishReceiver.fir;
							spell.fir =wishReceiver.fir;
							spell.isTag = true;
							tempList.add(spell);

						}
						tempList.add(wishReceiver);
					}
				}
				tempReceiverModel.list = tempList;
				birthdayContactsApdater.setData(tempReceiverModel);
				birthdayContactsApdater.notifyDataSetChanged();
			}

		}
		
		/**
		 * Orders receivers by ascending `countdown` (days to next birthday).
		 */
		class SortCountdown implements Comparator{
			public int compare(Object lhs, Object rhs) {
				WishReceiver orderleft = (WishReceiver)lhs;
				WishReceiver orderright = (WishReceiver)rhs;
				int leftCountdown = orderleft.countdown;
				int rightCountdown = orderright.countdown;
				if(leftCountdown < rightCountdown){
					return -1;
				}else if(leftCountdown > rightCountdown){
					return 1;
				}
				return 0;
			}	
		}
		
		/**
		 * Reads the contacts off the main thread and hands the model to the handler with what 1,
		 * so the adapter is only touched on the main thread.
		 */
		class GetPhoneContacts extends Thread{
			@Override
			public void run() {
				Message message = Message.obtain();
				message.obj = getPhoneContacts();
				message.what = 1;
				handler.sendMessage(message);
			}
		}

		/**
		 * Returns days from today to the next birthday, and also sets `age` as a side effect. If
		 * the birthday falls 5 days from now this year, the result is 5. If it fell 3 days ago,
		 * the first result is -3, so a year is added, giving about 362, and age goes up by one. A
		 * result of 0 means today. `bd` is read as epoch milliseconds and must not be null.
		 */
		public int getCountdown(WishReceiver wishReceiver){
			birthdayCalendar.setTime(new Date(wishReceiver.bd));
			// Year difference, which is the age reached at this year's birthday.
			wishReceiver.age = thisCalendar.get(Calendar.YEAR) - birthdayCalendar.get(Calendar.YEAR);
			birthdayCalendar.set(Calendar.YEAR, thisCalendar.get(Calendar.YEAR));
			birthdayCalendar.set(Calendar.HOUR_OF_DAY, 0);
			birthdayCalendar.set(Calendar.MINUTE, 0);
			birthdayCalendar.set(Calendar.SECOND, 0);
			birthdayCalendar.set(Calendar.MILLISECOND, 0);
			int countdown = (int) ((birthdayCalendar.getTime().getTime() - thisCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24));
			if(countdown < 0){
				birthdayCalendar.add(Calendar.YEAR, 1);
				countdown = (int) ((birthdayCalendar.getTime().getTime() - thisCalendar.getTime().getTime()) / (1000 * 60 * 60 * 24)); 
				wishReceiver.age = wishReceiver.age + 1;
			}
			return countdown;
		}
		
		
		@Override
		public void onClickButton(View view, WishReceiver wishReceiver) {
			
			// The dialog keeps the receiver, and onClick reads the same object back from it.
			mChangeBirthDialog = new ChangeBirthDialog(getActivity());
			mChangeBirthDialog.setBirthdayListener(this);
			mChangeBirthDialog.setWishReceiver(wishReceiver);
			if(wishReceiver.bd != null && wishReceiver.bd>0){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date(wishReceiver.bd));
				Log.i("msg","year:"+calendar.get(Calendar.YEAR)+",MONTH:"+(calendar.get(Calendar.MONTH)+1)+",DAY_OF_MONTH:"+calendar.get(Calendar.DAY_OF_MONTH));
				// Calendar months start at 0, while the dialog takes months starting at 1, hence
				// the +1.
				mChangeBirthDialog.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
			}else{
				// With no birthday set, the dialog opens on a fixed default date.
				mChangeBirthDialog.setDate(2015, 1, 1);
			}
			mChangeBirthDialog.show();
		}

		@Override
		public void onClick(String year, String month,String day) {
			WishReceiver wishReceiver = mChangeBirthDialog.getWishReceiver();
			try {
				// Builds a yyyy-MM-dd string from the dialog's parts and parses it with MyUtil
				// into the `bd` timestamp.
				String birthday = year +"-"+month+"-"+day;
				Log.i("msg","birthday===========>"+birthday);
				Date date = MyUtil.stringToDate(birthday, "yyyy-MM-dd");
				wishReceiver.bd = date.getTime();
				wishReceiver.bn = "生日"; 
				wishReceiver.ct = "公历";
				wishReceiver.bddesc = month+"月"+day+"日";
				wishReceiver.countdown = getCountdown(wishReceiver);
				// Saves the same object the adapter shows, so notifyDataSetChanged redraws its new
				// countdown. The list is not re-sorted and birthdayMap is not updated.
				dbUtils.saveOrUpdate(wishReceiver);
				birthdayContactsApdater.notifyDataSetChanged();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			
		}

		
	
	
}
