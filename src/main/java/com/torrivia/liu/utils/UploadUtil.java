package com.torrivia.liu.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data 上传文件（阻塞），返回服务器的回复，失败返回null
 */
public class UploadUtil {

	/**
	 * 上传头像：字段ui和文件file
	 */
	public static String uploadImg(File file, String url, String ui) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ui", ui);
		return upload(file, url, params);
	}

	/**
	 * 上传录音：字段ui、fn（文件名）、tl（时长，秒）和文件file
	 */
	public static String uploadMedia(File file, String url, String ui, String fileName, String timeLength) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ui", ui);
		params.put("fn", fileName);
		params.put("tl", timeLength);
		return upload(file, url, params);
	}

	private static String upload(File file, String url, Map<String, String> params) {
		String boundary = "----" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
						.append(entry.getKey()).append("\"\r\n\r\n").append(entry.getValue()).append("\r\n");
			}
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"")
					.append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			return reply.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}
}
