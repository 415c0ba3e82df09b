/*
 * Starts an Alipay payment for an order. pay sends the user id and order id to the pay-request URL
 * through AQuery. When the server answers with rs equal to "1", it passes the returned amount,
 * together with the name and description given to the constructor, to Alipay with a PayHandler for
 * the result. Any other reply shows a failure toast.
 */
package com.torrivia.liu.utils;

import com.torrivia.liu.constant.Constant;
import android.app.Activity;

import com.alipay.sdk.pay.Alipay;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.listener.PayHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    private Activity activity;
    private String name;
    private String desc;
    private AQuery aQuery;

    public PayUtil(Activity activity, String name, String desc) {
        this.activity = activity;
        this.name = name;
        this.desc = desc;
    }

    public void pay(final String ui, final Order order) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ui", ui);
        params.put("oi", order.oi);
        getAQuery().ajax(Constant.URL.URL_REQUEST_PAY, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                double amount;
                try {
                    // A null reply or any rs other than "1" shows the toast. A reply missing rs or
                    // am throws JSONException, which is only printed, so the user sees nothing.
                    if (json != null && json.getString("rs").equals("1")) {
                        amount = json.getDouble("am");
                        Alipay mAlipay = new Alipay(new PayHandler(activity, ui, order), activity);
                        mAlipay.pay(name, desc, amount);
                    } else {
                        ToastManager.getInstance().show("请求付款失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created on first use and then reused for every later pay call on this instance.
     */
    public AQuery getAQuery() {
        if (aQuery == null) {
            aQuery = new AQuery(activity);
        }
        return aQuery;
    }

}
