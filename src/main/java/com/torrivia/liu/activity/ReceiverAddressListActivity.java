/*
 * Shows the user's receiver addresses, fetched from the get-address endpoint, in a list with an
 * "add" footer row. Tapping an address opens AddReceiverActivity with that address; tapping the
 * footer opens it empty. Both use the same request code, and a ReturnAddReceiverCode result
 * refetches the whole list. Closing always reports ReturnReceiverManagerCode to the caller.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.ReceiverAddressListApdater;
import com.torrivia.liu.domain.ReceiverAddressModel;
import com.torrivia.liu.domain.Receiveraddress;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.Global;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class ReceiverAddressListActivity extends BaseActivity implements ReceiverAddressListApdater.OnItemClickListener, View.OnClickListener {

	private LinearLayout receiveraddressadd;
	@ViewInject(R.id.receiveraddresslistview)
	private ListView receiveraddresslistview;

	private Gson gson = new Gson();;
	private ReceiverAddressListApdater receiverAddressListApdater;
	private String url;
	private UserInfo userInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiveraddress_list);
		ViewUtils.inject(this);
		userInfo = JamendoApplication.getInstance().getUserInfo(this, 0);
		LinearLayout footerViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.receiveraddress_footer,
				null);
		receiveraddressadd = (LinearLayout) footerViewLayout.findViewById(R.id.receiveraddressadd);
		receiveraddressadd.setOnClickListener(this);
		// The footer is added before setAdapter, which older ListView versions require.
		receiveraddresslistview.addFooterView(footerViewLayout);
		receiverAddressListApdater = new ReceiverAddressListApdater(this);
		receiveraddresslistview.setAdapter(receiverAddressListApdater);
		receiverAddressListApdater.setOnItemClickListener(this);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		getListData();
	}

	/**
	 * Sends only "ui". The reply is parsed whole into ReceiverAddressModel. When rs is "1", the
	 * adapter's data is replaced and the list redraws. A null reply is ignored, and other rs
	 * values only print a line to standard output, leaving the list as it was.
	 */
	private void getListData() {
		url = Constant.URL.URL_GET_ADDRESS;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ui", userInfo.ui);
		getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json == null) {
					return;
				}
				ReceiverAddressModel receiverAddressModel = gson.fromJson(json.toString(), ReceiverAddressModel.class);
				if (receiverAddressModel.rs.equals("1")) {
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
		Intent intent = new Intent(this, AddReceiverActivity.class);
		intent.putExtra("receiveraddress", receiveraddress);
		startActivityForResult(intent,Global.RequestAddReceiverCode);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.receiveraddressadd){
			Intent intent = new Intent(this, AddReceiverActivity.class);
			startActivityForResult(intent,Global.RequestAddReceiverCode);
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent(this, SelectReceiverAddrListActivity.class);
		setResult(Global.ReturnReceiverManagerCode, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves the list as it is.
		if (requestCode ==Global.RequestAddReceiverCode) {
			if (Global.ReturnAddReceiverCode==resultCode) {
				getListData();
			}
		}
	}
}
