package com.torrivia.liu.utils;

public class StringUtils {

	/**
	 * null或空字符串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
