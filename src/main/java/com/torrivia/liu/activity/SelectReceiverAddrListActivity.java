/*
 * Shows the current user's saved delivery addresses so one can be picked and returned to the
 * caller. onCreate reads the current choice "ai" from the intent and fetches the list from the
 * server with the user's ui; when the response has rs "1", the adapter highlights that choice.
 * Tapping an address highlights it, then returns it under "receiveraddress" after a short delay.
 * The manager link opens ReceiverAddressListActivity and reloads the list when it comes back with
 * ReturnReceiverManagerCode.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.SelectReceiverAddrListApdater;
import com.torrivia.liu.domain.ReceiverAddressModel;
import com.torrivia.liu.domain.Receiveraddress;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.Global;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class SelectReceiverAddrListActivity extends BaseActivity implements
		SelectReceiverAddrListApdater.OnItemClickListener, View.OnClickListener {

	private ListView receiveraddrlist;

	private SelectReceiverAddrListApdater receiverAddressListApdater;

	private TextView receiveraddrmanager;

	private UserInfo userInfo;

	private String url;

	private Gson gson = new Gson();

	private String ai;

	private Receiveraddress selectaddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiveraddress_select_list);
		ai = getIntent().getStringExtra("ai");
		userInfo = JamendoApplication.getInstance().getUserInfo(this, 0);
		receiveraddrlist = (ListView) findViewById(R.id.receiveraddrlist);
		receiveraddrmanager = (TextView) findViewById(R.id.receiveraddrmanager);
		receiverAddressListApdater = new SelectReceiverAddrListApdater(this);
		receiveraddrlist.setAdapter(receiverAddressListApdater);
		receiverAddressListApdater.setOnItemClickListener(this);
		receiveraddrmanager.setOnClickListener(this);
		// AQuery binds the back button to this activity's finish method by name.
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		getListData();
	}

	/**
	 * Also called from onActivityResult, so each call replaces the adapter's data with a fresh
	 * server response.
	 */
	private void getListData() {
		url = Constant.URL.URL_GET_ADDRESS;
		HashMap params = new HashMap();
		params.put("ui", userInfo.ui);
		getAQuery().ajax(url, params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// 请求失败时没有返回数据
						if (json == null) {
							// No JSON means the request failed; the list keeps whatever it showed
							// before.
							return;
						}
						ReceiverAddressModel receiverAddressModel = gson.fromJson(
								json.toString(), ReceiverAddressModel.class);
						// Only rs equal to "1" counts as success; any other value leaves the list
						// unchanged.
						if (receiverAddressModel.rs.equals("1")) {
							// selectAi is set before setData, so the highlight matches the address
							// the caller passed in.
							receiverAddressListApdater.selectAi = ai;
							receiverAddressListApdater.setData(receiverAddressModel);
							receiverAddressListApdater.notifyDataSetChanged();
						} else {
							System.out.println("HomePopularModelEEOER");
						}
					}
				});
	}

	@Override
	public void onItemClick(View view, Receiveraddress receiveraddress) {
		// Kept in a field so the delayed Runnable can read it when it runs.
		selectaddress = receiveraddress;
		receiverAddressListApdater.selectAi = receiveraddress.ai;
		receiverAddressListApdater.notifyDataSetChanged();
		// The 500 ms delay leaves the new highlight on screen before the activity finishes with
		// the result.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("receiveraddress", selectaddress);
				setResult(Global.ReturnSelectReceiverCode, intent);
				finish();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.receiveraddrmanager:
			Intent intent = new Intent(this, ReceiverAddressListActivity.class);
			startActivityForResult(intent,
					Global.RequestReceiverManagerCode);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Global.RequestReceiverManagerCode) {
			// 地址管理返回后刷新列表
			if (resultCode == Global.ReturnReceiverManagerCode) {
				getListData();
			}
		}
	}

}
