package com.torrivia.liu.view.imageshower;

import com.torrivia.liu.R;
import com.torrivia.liu.activity.BaseActivity;

/**
 * 全屏查看 picUrl 图片，点击关闭
 */
public class ImageShowerActivity extends BaseActivity {

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.image_shower_layout);
		aQuery.id(R.id.imageshowerimg).image(getIntent().getStringExtra("picUrl")).clicked(this, "finish");
	}
}
