package com.torrivia.liu.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyUtil {

	/**
	 * 安装包文件名
	 */
	public static String getApkName(String name) {
		return name;
	}

	/**
	 * 下载安装包到filePath（阻塞），进度以what=100发给handler：arg1已下载字节，arg2总字节
	 *
	 * @return 下载好的文件，失败返回null
	 */
	public static File DownApk(String url, String filePath, Handler handler) {
		File file = new File(filePath);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int done = 0;
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				done += len;
				handler.sendMessage(handler.obtainMessage(100, done, total));
			}
			out.close();
			in.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	/**
	 * 对象的公有字段转成Map（字段名->值）
	 */
	public static Map<String, Object> transBean2Map(Object bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			for (Field field : bean.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					map.put(field.getName(), field.get(bean));
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 11位手机号
	 */
	public static boolean isMobilePhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 是否全是汉字
	 */
	public static boolean isChineseByREG(String str) {
		return RegularUtils.exeRegStr("[\\u4E00-\\u9FA5]+", str);
	}

	public static Date stringToDate(String str, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(str);
	}

	public static String formatDate(Date date, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).format(date);
	}
}
