package com.torrivia.liu.activity;

import android.content.Intent;

import com.torrivia.liu.R;
import com.torrivia.liu.utils.Global;

/**
 * 代写贺卡：署名和贺卡内容
 */
public class AddWishContentActivity extends BaseActivity {

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.add_wish_content_layout);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		aQuery.id(R.id.addwishsave).clicked(this, "doSave");
		aQuery.id(R.id.addwishname).text((String) getIntentFrom("name"));
		aQuery.id(R.id.addwishcontent).text((String) getIntentFrom("content"));
	}

	public void doSave() {
		Intent intent = new Intent();
		intent.putExtra("name", aQuery.id(R.id.addwishname).getText().toString());
		intent.putExtra("content", aQuery.id(R.id.addwishcontent).getText().toString());
		setResult(Global.ReturnAddWishContentCode, intent);
		finish();
	}
}
