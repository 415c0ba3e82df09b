package com.torrivia.liu.application;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列
 */
public class MyVolley {

	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			throw new IllegalStateException("RequestQueue not initialized");
		}
		return mRequestQueue;
	}
}
