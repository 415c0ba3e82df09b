package com.torrivia.liu.activity;

import com.torrivia.liu.R;

/**
 * 关于界面：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.about_layout);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		aQuery.id(R.id.about_tv_name).text(getApplicationInfo().loadLabel(getPackageManager()));
		aQuery.id(R.id.about_tv_version).text("版本 " + getVersionName(this));
	}
}
