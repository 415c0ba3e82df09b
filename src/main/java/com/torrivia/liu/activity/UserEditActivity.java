/*
 * Account screen that shows the avatar, name and phone from the stored user and lets the user
 * change the avatar. The edit row opens a bottom popup whose buttons route back into `onClick`.
 * Camera capture writes to a fixed file, while the album returns a URI that is turned into a file
 * path. Both hand that path to `CropImageActivity`, whose returned "path" is shown at once and
 * then uploaded on a worker thread. `handler` receives the upload result on the main thread and
 * saves the new image URL into the application's user info.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.UploadUtil;
import com.torrivia.liu.view.cropimage.CropImageActivity;
import com.teleca.jamendo.JamendoApplication;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends BaseActivity implements View.OnClickListener {

	public static final String IMAGE_PATH = "JRHCache";
	private PopupWindow popupWindow;

	private final static int FLAG_CHOOSE_ALBUM = 5;
	private final static int FLAG_CHOOSE_CAMERA = 6;
	private final static int FLAG_MODIFY_FINISH = 7;

	/**
	 * A fixed name, so each capture overwrites the previous one. The camera result reads this same
	 * file back.
	 */
	private static String localTempImageFileName = "head.jpg";
	private UserInfo userInfo;

	/**
	 * These paths are computed once when the class loads.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images");

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.account_layout);
		// Cached once here. `onResume` re-reads the name from this same object, so a changed name
		// shows only if that object was updated.
		userInfo = this.returnUserInfo();
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		aQuery.id(R.id.user_ly_edit).clicked(this);
		aQuery.id(R.id.user_ly_name).clicked(this);
		aQuery.id(R.id.user_ly_addr).clicked(this);
		if (userInfo != null) {
			aQuery.id(R.id.my_head_icon).image(this.returnUserInfo().im);
			aQuery.id(R.id.account_tv_name).text(userInfo.un);
			aQuery.id(R.id.account_tv_phone).text(userInfo.ph);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (userInfo != null) {
			aQuery.id(R.id.account_tv_name).text(userInfo.un);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.user_ly_edit:
			setHeadPopup();
			break;
		case R.id.user_ly_name:
			bundle = new Bundle();
			String name = aQuery.id(R.id.account_tv_name).getText().toString();
			bundle.putString("name", name);
			setIntentTo(this, OneEditActivity.class, bundle);
			break;
		case R.id.user_ly_addr:
			setIntentTo(this, ReceiverAddressListActivity.class, null);
			break;
		// The popup buttons share this listener. `popupWindow` is set whenever these cases run,
		// because they can only be tapped from the popup.
		case R.id.btn_camera:
			if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				showMsg("SD卡不可用！");
				return;
			}
			// The directory must exist before the camera app writes the output file.
			if (!FILE_PIC_SCREENSHOT.exists()) {
				FILE_PIC_SCREENSHOT.mkdirs();
			}
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			Uri u = Uri.fromFile(f);
			intentFromCapture.putExtra("orientation", 0);
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intentFromCapture, FLAG_CHOOSE_CAMERA);
			popupWindow.dismiss();
			break;
		case R.id.btn_album:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, FLAG_CHOOSE_ALBUM);
			popupWindow.dismiss();
			break;
		case R.id.btn_quit:
			popupWindow.dismiss();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, captures and crops all end here without effect.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		Intent intent = null;
		switch (requestCode) {
		case FLAG_CHOOSE_ALBUM:

			Uri uri = data.getData();
			// A URI with an authority, such as a content URI, is resolved through the MediaStore
			// DATA column to a file path. Without one, its path is used directly.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (null == cursor) {
					showMsg("图片没找到");
					return;
				}
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// No row or no DATA column gives null, which is reported as image not found.
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if (null == picturePath) {
					showMsg("图片没找到");
					return;
				}
				intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", picturePath);
				startActivityForResult(intent, FLAG_MODIFY_FINISH);

			} else {
				intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("path", uri.getPath());
				startActivityForResult(intent, FLAG_MODIFY_FINISH);
			}

			break;
		case FLAG_CHOOSE_CAMERA:

			// The capture result carries no image, so the file passed in `EXTRA_OUTPUT` is read
			// instead.
			File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("path", f.getAbsolutePath());
			startActivityForResult(intent, FLAG_MODIFY_FINISH);

			break;

		case FLAG_MODIFY_FINISH:

			if (data != null) {
				String path = data.getStringExtra("path");
				Log.i("result", "截取到的图片路径是 = " + path);
				// The cropped image appears right away, before the upload has finished.
				Bitmap b = BitmapFactory.decodeFile(path);
				aQuery.id(R.id.my_head_icon).image(b);
				// Uploads off the main thread. It posts what 0, with "rs" as `arg1` and the new
				// "im" URL as `obj`, or what 1 when there is no response or the JSON cannot be
				// parsed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = UploadUtil.uploadImg(new File(path), Constant.URL.URL_UPLOAD_IMG, returnUserInfo().ui);
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								String rs = (String) jsonObject.get("rs");
								String im = (String) jsonObject.get("im");
								Message message = handler.obtainMessage(0);
								message.obj = im;
								message.arg1 = Integer.parseInt(rs);
								message.sendToTarget();
							} catch (JSONException e) {
								handler.obtainMessage(1).sendToTarget();
								e.printStackTrace();
							}
						} else {
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}).start();
			}
			break;
		}

	}

	private void setHeadPopup() {
		View popview = LayoutInflater.from(this).inflate(R.layout.head_popup_layout, null);
		Button btnCamera = (Button) popview.findViewById(R.id.btn_camera);
		Button btnAlbum = (Button) popview.findViewById(R.id.btn_album);
		Button btnQuit = (Button) popview.findViewById(R.id.btn_quit);
		btnCamera.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnQuit.setOnClickListener(this);
		// Focusable and outside-touchable with a background drawable, so a touch outside closes
		// the popup.
		popupWindow = new PopupWindow(popview, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// The window is dimmed while the popup shows. The dismiss listener restores it for every
		// way of closing: a button, an outside touch or back.
		backgroundAlpha(0.8f);
		popupWindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
	}

	/**
	 * Runs on the main thread. Only `arg1 == 1` counts as success, and then the stored user's `im`
	 * is replaced so other screens pick up the new avatar URL.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.arg1 == 1) {
					showMsg("上传头像成功");
					UserInfo info = returnUserInfo();
					info.im = (String) msg.obj;
					JamendoApplication.getInstance().setUserInfo(info);
				} else {
					showMsg("上传头像失败，请重试");
				}
				break;
			case 1:
				showMsg("上传头像失败，请重试");
				break;
			}
		}
	};
}
