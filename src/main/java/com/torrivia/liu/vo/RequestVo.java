package com.torrivia.liu.vo;

import android.content.Context;

import com.torrivia.liu.parser.JsonParser;

import java.util.Map;

/**
 * 网络请求参数
 */
public class RequestVo {
	public Context context;
	public String requestUrl;
	public Map<String, String> requestDataMap;
	public JsonParser jsonParser;
}
