package com.torrivia.liu.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 心愿列表, 放在FlowerDetailScrollView里, 按全部内容的高度测量
 */
public class FlowerListListBaseView extends NoScrollListView {

	public FlowerListListBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
