/*
 * Collects phone receivers for up to three wish items and posts them to the send service.
 * Receivers come from the contact picker, which replaces the whole list, or from typed numbers,
 * which are appended one at a time. The header row holds the picker button, the typed-number
 * button and the input. Removal happens through a slide-to-delete row. On send, the receivers and
 * the ids of the present wishes become request parameters. The server's result code is then
 * handed, unchecked, to the result screen, which turns it into a message.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.WishReceiverApdater;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;
import com.torrivia.liu.utils.Global;
import com.torrivia.liu.utils.MyUtil;
import com.torrivia.liu.utils.Util;
import com.torrivia.liu.view.LeftSlideListView;
import com.teleca.jamendo.JamendoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送祝福
 */
public class WishSendTwoActivity extends BaseActivity implements
		View.OnClickListener, WishReceiverApdater.OnItemClickListener {

	// 收信人列表
	private LeftSlideListView sendtwoselectphone;
	// 联系人到添加电话号码按钮
	private TextView sendtwocontactsbtn;
	// 从直接输入添加电话号码按钮
	private TextView sendtwoaddphonebtn;
	// 发送信息的按钮
	private TextView sendtwosendbtn;

	/**
	 * Phone input inside the list header. Its add button is shown only once the text reaches 11
	 * characters.
	 */
	private EditText sendtwoaddphone;

	// 收信人列表
	private WishReceiverApdater wishReceiverApdater;

	// 祝福
	private Wish singWish;
	/**
	 * Required extra: onCreate reads its fields without a null check, so a missing "wish" extra
	 * throws there.
	 */
	private Wish wish;
	/**
	 * Optional, like singWish. When absent, its id is simply left out of the send request.
	 */
	private Wish endWish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_send_two);

		sendtwoselectphone = (LeftSlideListView) findViewById(R.id.sendtwoselectphone);

		// 列表头部
		LinearLayout hearderViewLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.wish_send_two_header, null);
		sendtwoselectphone.addHeaderView(hearderViewLayout);

		// 列表尾部
		LinearLayout footerViewLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.wish_send_two_footer, null);
		sendtwoselectphone.addFooterView(footerViewLayout);

		/**
		 * 选联系人
		 */
		sendtwocontactsbtn = (TextView) hearderViewLayout
				.findViewById(R.id.sendtwocontactsbtn);
		/**
		 * 输入手机
		 */
		sendtwoaddphonebtn = (TextView) hearderViewLayout
				.findViewById(R.id.sendtwoaddphonebtn);
		/**
		 * 输入框
		 */
		sendtwoaddphone = (EditText) hearderViewLayout
				.findViewById(R.id.sendtwoaddphone);
		/**
		 * 发送
		 */
		sendtwosendbtn = (TextView) findViewById(R.id.sendtwosendbtn);

		// Starts with an empty but non-null list, so getCount works and typed numbers can be
		// appended before any contact is picked.
		wishReceiverApdater = new WishReceiverApdater();
		wishReceiverApdater.setOnItemClickListener(this);
		sendtwoselectphone.setAdapter(wishReceiverApdater);
		WishReceiverModel wishReceiverModel = new WishReceiverModel();
		wishReceiverModel.list = new ArrayList<WishReceiver>();
		wishReceiverApdater.setData(wishReceiverModel);

		sendtwocontactsbtn.setOnClickListener(this);
		sendtwoaddphonebtn.setOnClickListener(this);
		sendtwosendbtn.setOnClickListener(this);

		aQuery.id(R.id.returnbtn).clicked(this, "finish");

		singWish = (Wish) getIntentFrom("swish");
		wish = (Wish) getIntentFrom("wish");
		endWish = (Wish) getIntentFrom("ewish");
		
		// The "wish" title and author are always shown; the "swish" title is shown only when that
		// extra exists.
		aQuery.id(R.id.sendtwosenddesc).text(wish.bn);
		aQuery.id(R.id.sendtwoauth).text(wish.at);
		if (singWish != null) {
			aQuery.id(R.id.sendtwosenddescsing).text(singWish.bn);
		}

		sendtwoaddphone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only shows the button and never hides it here. Deleting characters after
				// reaching 11 leaves it visible until a successful add hides it.
				if (s.length() == 11) {
					// 显示添加电话的按钮
					sendtwoaddphonebtn.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 单击事件
	 */
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.sendtwocontactsbtn) {
			Intent intent = new Intent(this, SelectContactsActivity.class);
			// Sends the current list so the picker can start from the existing selection. Its
			// result replaces the list in onActivityResult.
			intent.putExtra("selectcontacts", wishReceiverApdater.getData());
			startActivityForResult(intent, Global.RequestSelectContactsCode);
		} else if (vId == R.id.sendtwoaddphonebtn) {
			String phone = sendtwoaddphone.getText().toString();
			// Invalid input keeps the text and the button, so the user can correct the number.
			if (MyUtil.isMobilePhone(phone)) {
				Util.closeInputMethod(sendtwoaddphone);
				sendtwoaddphonebtn.setVisibility(View.GONE);
				// Typed numbers get the placeholder name "未知姓名", because no contact name is known.
				SelectContactsActivity.addContactByPhone(
						wishReceiverApdater.getData(), phone, "未知姓名");

				wishReceiverApdater.notifyDataSetChanged();
				sendtwoaddphone.setText("");
			} else {
				showMsg("请输入正确的手机号");
			}
		} else if (vId == R.id.sendtwosendbtn) {
			// 发送
			sendNow();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Global.RequestSelectContactsCode
				&& resultCode == Global.ReturnSelectContactsCode) {
			// Only a result carrying ReturnSelectContactsCode is read, so cancelling the picker
			// keeps the current list. A null model also keeps it.
			WishReceiverModel wishReceiverModel = (WishReceiverModel) data
					.getSerializableExtra("selectcontacts");
			if (wishReceiverModel != null) {
				wishReceiverApdater.setData(wishReceiverModel);
				wishReceiverApdater.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送
	 */
	public void sendNow() {
		// When no user is returned, the send click does nothing and shows no message. The 0 is
		// passed through unexplained.
		UserInfo userInfo = JamendoApplication.getInstance().getUserInfo(this,
				0);
		if (userInfo != null) {

			JSONArray contacts = new JSONArray();
			WishReceiver wishReceiver = null;
			try {
				// Each receiver becomes one object holding "ph" and "nm". If put throws partway,
				// the rows added so far remain and sending goes on with them.
				for (int i = 0; i < wishReceiverApdater.getCount(); i++) {
					wishReceiver = (WishReceiver) wishReceiverApdater
							.getItem(i);
					JSONObject receive = new JSONObject();
					receive.put("ph", wishReceiver.ph);
					receive.put("nm", wishReceiver.nm);
					contacts.put(receive);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Blocks the request when there are no receivers, for example when every row has been
			// slide-deleted.
			if (contacts.length() < 1) {
				showMsg("请先添加接收人号码");
			} else {
				String url = Constant.URL.URL_SEND_WISH;

				Map<String, Object> keys = new HashMap<String, Object>();
				keys.put("ui", userInfo.ui);
				keys.put("cl", contacts);
				if (singWish != null) {
					keys.put("sbi", singWish.bi);
				}

				if (wish != null) {
					keys.put("bi", wish.bi);
				}

				if (endWish != null) {
					keys.put("ebi", endWish.bi);
				}
				// These three flags are always sent as the string "false", not as booleans.
				keys.put("is", "false");
				keys.put("if", "false");
				// Sends the current time in epoch milliseconds as "ft".
				keys.put("ft", System.currentTimeMillis());
				keys.put("ic", "false");

				aQuery.ajax(url, keys,
						JSONObject.class, new AjaxCallback<JSONObject>() {
							public void callback(String url, JSONObject json,
									AjaxStatus status) {
								// json is null when the request fails, and parseSendData handles
								// that case.
								parseSendData(json);
							}
						});

			}
		}

	}

	/*
	 * 发送信息后返回的结果，json数据
	 */
	public void parseSendData(JSONObject json) {
		if (json == null) {
			showMsg("连接服务器失败，请检查网络");
		} else {
			try {
				// Both "rs" and "wi" must be present. getString throws JSONException if either is
				// missing, which leads to the server-error message.
				String rs = json.getString("rs");
				String wi = json.getString("wi");
				Intent intent = new Intent(this, WishSendResultActivity.class);
				intent.putExtra("wishReceiverModel",
						wishReceiverApdater.getData());
				// Failure codes are passed on as well. An rs of "-4", for example, opens the
				// result screen with the insufficient-balance text.
				intent.putExtra("sendrs", rs);
				intent.putExtra("sendwi", wi);
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				showMsg("服务器异常!");
			}
		}
	}

	/**
	 * Only taps on the slide-out delete view act; other item views are ignored.
	 */
	public void onItemClick(View view, WishReceiver wishReceiver) {
		int vId = view.getId();
		// 点了删除
		if (vId == R.id.sildedeleteview) {
			// Removal is keyed by phone number, so any entry sharing that number is affected
			// regardless of its name.
			SelectContactsActivity.removeSameContactTemp(
					wishReceiverApdater.getData(), wishReceiver.ph);
			wishReceiverApdater.notifyDataSetChanged();
		}
	}

}
