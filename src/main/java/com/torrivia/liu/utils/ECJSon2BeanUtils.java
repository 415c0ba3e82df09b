/*
 * Builds BaseJSonResult objects from response JSON with one shared Gson. The "rs" field becomes
 * the result code. The array variant deserialises the "list" field into a collection of the
 * token's type. The single variant deserialises the whole string into the given class.
 */
package com.torrivia.liu.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public final class ECJSon2BeanUtils {

	private static final Gson gsonTools = new Gson();

	public static Gson getGsontools() {
		return gsonTools;
	}

	public static <T> BaseJSonResult<T> tojsonArrayBaseJSonResult(
			TypeToken<Collection<T>> typeToken, String jsonString) {
		BaseJSonResult<T> btResponseResult = null;
		// Empty input returns null before any parsing.
		if (TypeUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			btResponseResult = new BaseJSonResult<T>();
			JSONObject jsonObject;
			jsonObject = new JSONObject(jsonString);
			// "rs" must hold integer text. For example "1" gives result 1, while non-numeric text
			// throws NumberFormatException, which the JSONException catch does not handle.
			btResponseResult.setResult(Integer.parseInt(jsonObject
					.getString("rs")));
			// A missing "list" key throws JSONException, so the whole call returns null.
			String listJson=jsonObject.getString("list");
			if (!TypeUtils.isEmpty(listJson)) {
				btResponseResult.setData(gsonTools.fromJson(
						listJson, typeToken.getType()));
			}
			if (typeToken != null) {
				return btResponseResult;
			}
		} catch (JSONException e) {
			btResponseResult = null;
		}
		return btResponseResult;
	}

	public static <T> BaseJSonResult<T> tojsonBaseJSonResult(Class<T> classes,
			String jsonString) {
		BaseJSonResult<T> btResponseResult = null;
		if (TypeUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			btResponseResult = new BaseJSonResult<T>();
			JSONObject jsonObject;
			jsonObject = new JSONObject(jsonString);
			btResponseResult.setResult(Integer.parseInt(jsonObject
					.getString("rs")));

			if (!TypeUtils.isEmpty(jsonString)) {
				// Data is the whole response mapped onto classes, not a nested field, so the class
				// must declare the fields found at the top level.
				btResponseResult.setData(gsonTools.fromJson(jsonString,
						classes));
			}
		} catch (JSONException e) {
			btResponseResult = null;
		}
		return btResponseResult;
	}
}
