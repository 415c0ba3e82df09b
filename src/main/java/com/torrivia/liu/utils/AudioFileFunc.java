package com.torrivia.liu.utils;

import android.os.Environment;

public class AudioFileFunc {

	/**
	 * 录音转换后的mp3文件（见WishSendOneActivity的AudioRecorder2Mp3Util）
	 */
	public static String getAMRFilePath(String fileName) {
		return Environment.getExternalStorageDirectory() + "/JRHCache/" + fileName + ".mp3";
	}
}
