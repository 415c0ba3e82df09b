/*
 * Declares a static instance, a context and a PopupWindow field, but defines no methods.
 */
package com.torrivia.liu.utils;

import android.content.Context;
import android.widget.PopupWindow;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class ProgressManager {

	private static ProgressManager instance;
    private Context mContext;
	private PopupWindow popupWindow;


}
