/*
 * Application subclass that, on process start, initializes the toast, network and storage helpers
 * and creates an empty activity list. It then publishes itself as a static singleton.
 */
package com.torrivia.liu.application;

import android.app.Activity;
import com.teleca.jamendo.JamendoApplication;

import com.torrivia.liu.utils.StorageHelper;
import com.torrivia.liu.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class App extends JamendoApplication {

	private static App instance;
	public List<Activity> activities;
	public boolean ischatupdate;
	@Override
    public void onCreate() {
        super.onCreate();
        ToastManager.init(this);
        MyVolley.init(this);
        StorageHelper.init(this);
        activities = new ArrayList<Activity>();
        // Assigned only after the helper init calls, so getInstance still returns null if one of
        // them calls it.
        instance = this;
        ischatupdate = true;
    }
    
    public static synchronized App getInstance() {        
        return instance;
    }
}
