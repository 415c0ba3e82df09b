/*
 * Turns a JSON string into an instance of the class given at construction, using a new Gson for
 * each call.
 */
package com.torrivia.liu.parser;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonParser {

	private Class clazz;


	/**
	 * @param clazz
	 *            用于解析的实体类
	 */
	public JsonParser(Class clazz) {

		this.clazz = clazz;
	}

	/**
	 * 解析
	 * 
	 * @param jsonString
	 *            待解析的json字符串
	 * @return 返回json字符串对应的JavaBean 实体类
	 */
	public Object parseJSON(String jsonString) {
		Object bean = null;
		// Null or empty input skips Gson and returns null.
		if (!TextUtils.isEmpty(jsonString)) {
			Gson gson = new Gson();
			bean = gson.fromJson(jsonString, clazz);
		}
		return bean;
	}

}
