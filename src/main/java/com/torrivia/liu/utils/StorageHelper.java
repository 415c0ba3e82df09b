package com.torrivia.liu.utils;

import android.content.Context;
import android.os.Environment;

import com.torrivia.liu.constant.Constant;

import java.io.File;

/**
 * 外部存储上的缓存目录
 */
public class StorageHelper {

	private static final StorageHelper instance = new StorageHelper();
	/** 以分隔符结尾 */
	public static String sCurDir;

	public static void init(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), Constant.STORAGE_PATH);
		dir.mkdirs();
		sCurDir = dir.getPath() + File.separator;
	}

	public static StorageHelper getInstance() {
		return instance;
	}
}
