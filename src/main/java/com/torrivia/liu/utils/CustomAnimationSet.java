/*
 * Makes cancel report an end to the listener once, for a set that started and had not yet ended.
 */
package com.torrivia.liu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class CustomAnimationSet extends AnimationSet {

	private Animation.AnimationListener mCustomAnimationSetListener;

	public CustomAnimationSet(boolean shareInterpolator) {
		super(shareInterpolator);
	}

	public CustomAnimationSet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAnimationListener(Animation.AnimationListener listener) {
		super.setAnimationListener(listener);
		mCustomAnimationSetListener = listener;
	}

	@Override
	public void cancel() {
		if (hasStarted() && !hasEnded() && null != mCustomAnimationSetListener) {
			mCustomAnimationSetListener.onAnimationEnd(this);
		}
		// Setting the start time to Long.MIN_VALUE marks the set as not started. super.cancel is
		// not called.
		this.setStartTime(Long.MIN_VALUE);
	}
}
