package com.torrivia.liu.utils;

import android.os.Environment;

import com.torrivia.liu.constant.Constant;

public class AudioFileFunc {

	/**
	 * 录音转换后的mp3文件（见WishSendOneActivity的AudioRecorder2Mp3Util）
	 */
	public static String getAMRFilePath(String fileName) {
		return Environment.getExternalStorageDirectory() + "/" + Constant.IMG_CACHE_FILE + "/" + fileName + ".mp3";
	}
}
