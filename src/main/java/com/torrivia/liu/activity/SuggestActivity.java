/*
 * Feedback screen. Non-empty text is posted with the current user's "ui" as "ct", and the server's
 * "rs" code picks the message: 1 shows success and closes the screen, 0 means rejected, and 500
 * means server error.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.StringUtils;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity {
	private UserInfo userInfo;
	@Override
	    protected void initView() {
	        super.initView();
	          setContentView(R.layout.suggest_layout);
	          aQuery.id(R.id.returnbtn).clicked(this, "finish");
	          // AQuery finds `doPost` by name, so it must stay public and take no arguments.
	          aQuery.id(R.id.msg_btn_ok).clicked(this,"doPost");
	    }
	
	public void doPost() {
		String msg = aQuery.id(R.id.msg_ed_edit).getText().toString();
		if (StringUtils.isEmpty(msg)) {
			showMsg("反馈内容不能为空！");
		} else {
			userInfo = JamendoApplication.getInstance().getUserInfo(this, 0);
			// With no stored user, nothing is sent and no message is shown.
			if (userInfo != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ui", userInfo.ui);
				params.put("ct", msg);
				aQuery.ajax(Constant.URL.URL_SUGGEST, params, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						parseSuggestData(json);
					}
				});
			}
		}
	}

	public void parseSuggestData(JSONObject json) {
		if (json != null) {
			try {
				String rs = json.getString("rs");
				// Any other numeric "rs" value leaves the screen unchanged with no message.
				switch (Integer.parseInt(rs)) {
				case 0:
					showMsg("提交失败");
					break;
				case 1:
					showMsg("提交成功");
					finish();
					break;
				case 500:
					showMsg("服务器异常");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A null JSON reply means the request itself failed.
			showMsg("连接服务器失败，请检查网络！");
		}

	}
}
