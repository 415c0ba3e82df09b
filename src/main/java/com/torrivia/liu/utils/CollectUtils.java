/*
 * Sends favourite requests for one context and keeps the outcome in a shared code field. init
 * builds the process-wide instance and replaces any earlier one, so getInstance works only after
 * init. queryCollect, buildCollect and delCollect each post an asynchronous AQuery request.
 * buildCollect and delCollect show a ToastManager message for the "rs" value in the reply and
 * then, if a handler was given, send it a Message. The context must be an Activity, because the
 * user id is read through an Activity cast.
 */
package com.torrivia.liu.utils;

import com.torrivia.liu.constant.Constant;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectUtils {
	private static CollectUtils instance;
	private Context context;
	/**
	 * 1 means favourited, 0 means not. queryCollect and buildCollect callbacks both write it, so
	 * the last reply to arrive wins.
	 */
	private int code = 0;
	private JamendoApplication app;
	private Handler handler;

	private CollectUtils(Context context, Handler handler) {
		this.context = context;
		app = (JamendoApplication) context.getApplicationContext();
		this.handler = handler;
	}

	public static CollectUtils init(Context context, Handler handler) {
		// Each call discards the previous instance, together with its context and handler.
		instance = new CollectUtils(context, handler);
		return instance;
	}

	/**
	 * 返回CollectUtils单例
	 */
	public static synchronized CollectUtils getInstance() {
		if (instance == null) {
			// The error text names ToastManager and getInstance, but the missing call is init.
			throw new IllegalStateException(ToastManager.class.getSimpleName()
					+ " is not initialized, call getInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * @param aq
	 *            AQuery
	 * @param id
	 * 
	 *            查询商品是否已收藏
	 */
	public void queryCollect(AQuery aq, long id) {
		Map<String, Object> map = new HashMap<String, Object>();
		String url="";
		map.put("ft", 0);
		map.put("orgid", id);
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					if (json != null) {
						// The "fav" value is stored as returned. Nothing is sent to the handler
						// here, so callers must read the code later.
						CollectUtils.this.code = json.getInt("fav");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * @param aq
	 *            AQuery
	 * @param id
	 * 
	 *            添加收藏
	 */
	public void buildCollect(AQuery aq, String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		String url = Constant.URL.URL_FLOWER_COLLECT;
		map.put("ui", app.getUserInfo((Activity) context, 0).ui);
		map.put("fd", id);
		map.put("tp", "favorites");
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {
						String rs = json.getString("rs");
						// "1" and "-1" both leave code at 1 and "0" and "500" leave it at 0. Any
						// other value leaves code at its previous value.
						if ("1".equals(rs)) {
							CollectUtils.this.code = 1;
							ToastManager.getInstance().show("收藏成功！");
						}
						if ("500".equals(rs)) {
							CollectUtils.this.code = 0;
							ToastManager.getInstance().show("服务器异常！");
						}
						if ("0".equals(rs)) {
							CollectUtils.this.code = 0;
							ToastManager.getInstance().show("收藏失败，请重试！");
						}
						if ("-1".equals(rs)) {
							CollectUtils.this.code = 1;
							ToastManager.getInstance().show("不能重复收藏！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The message's what field is the code, so the handler gets 1 or 0 in
					// msg.what. It is still sent after a JSONException, carrying the unchanged
					// code. A null json sends nothing.
					if (CollectUtils.this.handler != null) {
						Message msg = CollectUtils.this.handler.obtainMessage(CollectUtils.this.code);
						CollectUtils.this.handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * @param aq
	 *            AQuery
	 * @param id
	 * 
	 *            取消收藏
	 */
	public void delCollect(AQuery aq, String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		String url = Constant.URL.URL_FLOWER_COLLECT;
		map.put("ui", app.getUserInfo((Activity) context, 0).ui);
		map.put("fd", id);
		map.put("tp", "cancel");
		// The request matches buildCollect except for tp "cancel", and code is never changed here.
		aq.ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				if (json != null) {
					try {
						String rs = json.getString("rs");
						if ("1".equals(rs)) {
							ToastManager.getInstance().show("取消收藏！");
						}
						if ("500".equals(rs)) {
							ToastManager.getInstance().show("服务器异常！");
						}
						if ("0".equals(rs)) {
							ToastManager.getInstance().show("收藏失败，请重试！");
						}
						if ("-1".equals(rs)) {
							ToastManager.getInstance().show("不能重复收藏！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (CollectUtils.this.handler != null) {
						// what is always 0 here, whatever "rs" was.
						Message msg = CollectUtils.this.handler.obtainMessage(0);
						CollectUtils.this.handler.sendMessage(msg);
					}
				}
			}
		});
	}
}
