// Stand-in for the Jamendo client library's application class used by the app; written from the app's callers.
package com.teleca.jamendo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.teleca.jamendo.media.MediaPlayerEngine;
import com.teleca.jamendo.media.PlayerEngine;
import com.teleca.jamendo.media.PlayerEngineListener;
import com.torrivia.liu.activity.LoginMainActivity;
import com.torrivia.liu.domain.UserInfo;

public class JamendoApplication extends Application {

	private static JamendoApplication instance;
	private UserInfo userInfo;
	private final MediaPlayerEngine playerEngine = new MediaPlayerEngine();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static JamendoApplication getInstance() {
		return instance;
	}

	/** mode 1: the logged-in user or null; mode 0: the same, opening the login screen when nobody is logged in. */
	public UserInfo getUserInfo(Activity activity, int mode) {
		if (userInfo == null && mode == 0) {
			activity.startActivity(new Intent(activity, LoginMainActivity.class));
		}
		return userInfo;
	}

	/** null logs out. */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public PlayerEngine getPlayerEngineInterface() {
		return playerEngine;
	}

	public void setPlayerEngineListener(PlayerEngineListener listener) {
		playerEngine.setListener(listener);
	}
}
