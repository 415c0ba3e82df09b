package com.torrivia.liu.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * 按动画值旋转view
 */
public class MyAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	private View view;
	private ObjectAnimator animator;

	public MyAnimatorUpdateListener(View view) {
		this.view = view;
	}

	public void setAnimator(ObjectAnimator animator) {
		this.animator = animator;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		if (view != null) {
			view.setRotation((Float) animation.getAnimatedValue());
		}
	}
}
