package com.torrivia.liu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子控件从左到右排列, 一行放不下就换行, 子控件之间留间距
 */
public class FlowLayout extends ViewGroup {
	private final int gap;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		gap = (int) (10 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l, true);
	}

	/** 排列子控件, 返回需要的高度 */
	private int flow(int width, boolean layout) {
		int left = getPaddingLeft(), x = left, y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > left && x + w > width - getPaddingRight()) {
				x = left;
				y += rowHeight + gap;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + gap;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}
}
