package com.torrivia.liu.activity;

import android.text.TextUtils;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.R;
import com.torrivia.liu.constant.Constant;
import com.torrivia.liu.domain.Receiveraddress;
import com.torrivia.liu.utils.Global;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增或编辑收货人地址
 */
public class AddReceiverActivity extends BaseActivity {
	private int[] ids = {R.id.addreceivername, R.id.addreceiverphone, R.id.addreceiverregion, R.id.addreceiveraddr};
	private String[] keys = {"rn", "rp", "rq", "rd"};
	private String[] tips = {"请输入收货人姓名", "请输入手机号码", "请输入所在地区", "请输入详细地址"};
	private Receiveraddress receiveraddress;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.add_receiver_layout);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		aQuery.id(R.id.addreceiversave).clicked(this, "doSave");
		receiveraddress = (Receiveraddress) getIntentFrom("receiveraddress");
		if (receiveraddress != null) {
			String[] values = {receiveraddress.rn, receiveraddress.rp, receiveraddress.rq, receiveraddress.rd};
			for (int i = 0; i < ids.length; i++) {
				aQuery.id(ids[i]).text(values[i]);
			}
		}
	}

	public void doSave() {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < ids.length; i++) {
			String value = aQuery.id(ids[i]).getText().toString().trim();
			if (TextUtils.isEmpty(value)) {
				showMsg(tips[i]);
				return;
			}
			params.put(keys[i], value);
		}
		params.put("ui", returnUserInfo().ui);
		if (receiveraddress != null) {
			params.put("ai", receiveraddress.ai);
		}
		aQuery.ajax(Constant.URL.URL_ADDRESS_SUBMIT, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json == null) {
					showMsg("连接服务器失败，请检查网络！");
				} else if ("1".equals(json.optString("rs"))) {
					setResult(Global.ReturnAddReceiverCode);
					finish();
				} else {
					showMsg("保存失败");
				}
			}
		});
	}
}
