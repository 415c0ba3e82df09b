package com.torrivia.liu.view.cropimage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torrivia.liu.R;
import com.torrivia.liu.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把 path 图片裁成居中的正方形，确认后保存并返回新的 path
 */
public class CropImageActivity extends BaseActivity {
	private Bitmap bitmap;

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.crop_image_layout);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		//按大约 640 像素取样，避免相机原图过大
		String path = getIntent().getStringExtra("path");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 640);
		options.inJustDecodeBounds = false;
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			showMsg("图片没找到");
			finish();
			return;
		}
		int size = Math.min(source.getWidth(), source.getHeight());
		bitmap = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
		aQuery.id(R.id.cropimageview).image(bitmap);
		aQuery.id(R.id.cropimagesave).clicked(this, "doSave");
	}

	public void doSave() {
		File file = new File(getCacheDir(), "crop_head.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			showMsg("图片保存失败");
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
		finish();
	}
}
