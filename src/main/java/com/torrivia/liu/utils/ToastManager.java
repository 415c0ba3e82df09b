/*
 * Shows short toasts through one shared Toast. init must run once with a context before
 * getInstance, which otherwise throws. show reuses the same Toast, so a new message replaces the
 * visible one instead of queuing behind it.
 */
package com.torrivia.liu.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

    private static final String TAG = ToastManager.class.getSimpleName();
    private static Toast mToast = null;
    private Context mContext;
    private static ToastManager instance;

    private ToastManager(Context context) {
        mContext = context;
    }

    /**
     * Later calls keep the first context; the argument is ignored once an instance exists.
     */
    public static ToastManager init(Context context) {
        if (instance == null) {
            instance = new ToastManager(context);
        }
        return instance;
    }

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ToastManager.class.getSimpleName() + " is not initialized, call getInstance(..) method first.");
        }
        return instance;
    }

    public void show(String text) {
        // The Toast is static and built from the first context, so every later message goes
        // through it.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancel() {
        if (mToast !=null) {
            mToast.cancel();
        }
    }
	
}
