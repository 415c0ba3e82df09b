package com.torrivia.liu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrivia.liu.constant.Constant;

/**
 * 保存在Constant.SHARED_FILE_NAME中的配置
 */
public class ResUtils {

	private static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static Object getSharedPreferencesValue(Context context, String key, Object defValue) {
		Object value = getPreferences(context, Constant.SHARED_FILE_NAME).getAll().get(key);
		return value == null ? defValue : value;
	}

	public static void setSharedPreferencesValue(Context context, String key, Object value) {
		getPreferences(context, Constant.SHARED_FILE_NAME).edit().putString(key, String.valueOf(value)).commit();
	}

	/**
	 * 清空配置文件name
	 */
	public static void delSharedPreferencesValue(Context context, String name) {
		getPreferences(context, name).edit().clear().commit();
	}
}
