/*
 * Provides one shared player for audio files. init stores the context once, and getInstance then
 * returns that instance. startPlay, stopPlay and isPlaying all act on one MediaPlayer that is
 * created the first time a file is played.
 */
package com.torrivia.liu.utils;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放管理器
 * 
 *
 */
public class MediaPlayerManager {

	public MediaPlayer mPlayer;
	private Context mContext;
	private static MediaPlayerManager instance;

	private MediaPlayerManager(Context context) {
		mContext = context;
	}

	public static MediaPlayerManager init(Context context) {
		if (instance == null) {
			instance = new MediaPlayerManager(context);
		}
		return instance;
	}

	public static synchronized MediaPlayerManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(ToastManager.class.getSimpleName() + " is not initialized, call getInstance(..) method first.");
		}
		return instance;
	}

	/**
	 * Returns 0 once playback starts, and 1 after showing a toast when the file cannot be opened
	 * or prepared.
	 */
	public int startPlay(String fileName) {
		if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
		int result;
		try {
            // Reset returns a used player to idle so a new data source can be set without creating
            // another player.
            mPlayer.reset();
            mPlayer.setDataSource(AudioFileFunc.getAMRFilePath(fileName));
			// Prepare is synchronous, so the calling thread blocks until the file is ready.
			mPlayer.prepare();
			mPlayer.start();
            result = 0;
		} catch (IOException e) {
            ToastManager.getInstance().show("没有文件");

            result = 1;
		}
        return result;
	}

	public void stopPlay() {
		if (mPlayer != null) {
            // Only stops playback; the player is kept, and startPlay resets it before the next
            // file.
            mPlayer.stop();
        }
	}

	public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }
	
}
