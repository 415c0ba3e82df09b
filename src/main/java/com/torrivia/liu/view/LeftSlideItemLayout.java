package com.torrivia.liu.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * 列表的一行: 内容占满宽度, 删除按钮排在右边屏幕外, 向左滑动时露出来
 */
public class LeftSlideItemLayout extends ViewGroup {
	private final View contentView;
	private final View menuView;

	/** closeInterpolator, openInterpolator 不用 (调用者都传null), 行按默认的动画速度滑动 */
	public LeftSlideItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		addView(contentView);
		addView(menuView);
	}

	/** 删除按钮的宽度, 也就是最多能滑动的距离 */
	int getMenuWidth() {
		return menuView.getWidth();
	}

	/** 滑动到打开或关闭的位置 */
	void smoothOpen(boolean open) {
		ObjectAnimator.ofInt(this, "scrollX", open ? getMenuWidth() : 0).setDuration(200).start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l, height = b - t;
		contentView.layout(0, 0, width, height);
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
	}
}
