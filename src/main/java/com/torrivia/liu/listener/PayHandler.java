/*
 * Turns the payment SDK's result message into navigation for one order. handleMessage reads the
 * status string. On "9000" it opens OrderResultActivity straight away. On "8000" it only shows a
 * toast. Any other status goes through cancelPay, which posts the user id and order id to the
 * cancel URL and opens the result screen with "7000" once the request calls back. The context,
 * user id and order passed to the constructor are used for every message. The same AQuery instance
 * is reused, created lazily by getAQuery.
 */
package com.torrivia.liu.listener;

import com.torrivia.liu.constant.Constant;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.pay.PayResult;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.activity.OrderResultActivity;
import com.torrivia.liu.domain.Order;

import java.util.HashMap;

import org.json.JSONObject;

public class PayHandler extends Handler {
	private Context context;
	private String ui;
	private Order order;
	private AQuery aQuery;
	public PayHandler(Context context,String ui,Order order){
		this.context = context;
		this.ui = ui;
		this.order = order;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// msg.obj must be the raw result string; a non-String object fails this cast.
			PayResult payResult = new PayResult((String) msg.obj);
			 payResult.getResult();
			 String resultStatus = payResult.getResultStatus();
			// 显示交易状态码对应的状态码对应的信息
			if (TextUtils.equals(resultStatus, "9000")) {		
				onToOrderResult("9000");
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Every status other than "9000" and "8000", including an empty or null one,
				// cancels the order on the server.
				cancelPay();
			}
			break;
		case 2:
			Toast.makeText(context, "检查结果为：" + msg.obj,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	private void cancelPay(){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ui", ui);
		map.put("oi", order.oi);
		String url=Constant.URL.URL_CANCEL_PAY;
		// The callback opens the result screen whatever the response holds, even a null json or a
		// failed status.
		getAQuery().ajax(url, map, JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				onToOrderResult("7000");
			}
		});
	}
	
	/**
	 * OrderResultActivity receives the order and a status string: "9000" for a direct success or
	 * "7000" after the cancel request.
	 */
	private void onToOrderResult(String status){
		Intent i = new Intent(context, OrderResultActivity.class);
		i.putExtra("order", order);
		i.putExtra("status", status);
		context.startActivity(i);
	}
	
	public AQuery getAQuery() {
		if (aQuery == null) {
			aQuery = new AQuery(context);
		}
		return aQuery;
	}
}
