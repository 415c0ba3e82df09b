/*
 * Null-tolerant conversions from strings and objects. Each conversion is gated by isEmpty and
 * returns a fixed fallback instead of parsing when the text counts as empty.
 */
package com.torrivia.liu.utils;

import android.annotation.SuppressLint;

import org.json.JSONObject;

/**
 * 类型工具
 * 
 *
 */
public final class TypeUtils {
	
	public static String empty = "";

	/**
	 * @MethodDesc: 判断对象是否为空
	 * 
	 * @param args
	 * @return boolean
	 */
	@SuppressLint("DefaultLocale")
	public static boolean isEmpty(final String args) {
		// Any text that starts with "null" after trimming, in any case, counts as empty, e.g.
		// "NULL" and "nullable".
		return args == null || args.trim().length() == 0 || args.trim().toLowerCase().startsWith("null");
	}
	
	/**
	 * 将Object 转String 防止NullPointException
	 * 
	 * @param obj
	 * @return
	 */
	public static String toString(Object obj) {
		
		if(obj == null){
			return empty;
		}
		if(obj instanceof String)
			return ((String)obj).trim();
		else if(obj instanceof JSONObject)
			return toString(obj.toString()).trim();
		else{
			// Objects other than String and JSONObject, such as numbers, also give the empty
			// value.
			return empty;
		}
		
	}
	
	/**
	 * 转换成 long
	 * 
	 * @param str
	 * @return
	 */
	public static long toLong(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		// Decimal text goes through Double and is truncated toward zero, e.g. "12.9" gives 12.
		if (str.contains(".")) {
			return Double.valueOf(str).longValue();
		}
		return Long.parseLong(str);
	}
	
	public static int toInteger(String str) {
		if (isEmpty(str)) {
			// Empty input gives -1, while non-numeric text still throws NumberFormatException from
			// Integer.valueOf.
			return -1;
		}
		return Integer.valueOf(str);
	}
	
	/**
	 * 转换成 integer
	 * 
	 * @param str
	 * @param defaultInt
	 * @return
	 */
	public static int toInteger(String str, int defaultInt) {
		if (!isEmpty(str)) {
			return Integer.valueOf(str);
		}
		return defaultInt;
	}
	
	/**
	 * 转换成 double
	 * 
	 * @param str
	 * @return
	 */
	public static double toDouble(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		return Double.valueOf(str);
	}

}
