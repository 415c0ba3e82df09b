package com.torrivia.liu.view.imageshower;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.torrivia.liu.R;
import com.torrivia.liu.activity.BaseActivity;
import com.torrivia.liu.adapter.HomeTopAdapter;

import java.util.ArrayList;

/**
 * 全屏查看多张图片，从 currentitem 开始，点击关闭
 */
public class ViewPagerImagesActivity extends BaseActivity {

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.images_viewpager);
		ArrayList<ImageView> views = new ArrayList<ImageView>();
		for (String url : getIntent().getStringArrayListExtra("images")) {
			views.add(aQuery.id(new ImageView(this)).image(url).clicked(this, "finish").getImageView());
		}
		ViewPager imagesviewpager = (ViewPager) findViewById(R.id.imagesviewpager);
		imagesviewpager.setAdapter(new HomeTopAdapter(views));
		imagesviewpager.setCurrentItem(getIntent().getIntExtra("currentitem", 0));
	}
}
