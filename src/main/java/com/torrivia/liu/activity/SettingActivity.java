/*
 * Settings screen that opens the feedback and about screens, logs the user out, and checks for a
 * newer app build. The update check sends the current version code. Any reply other than "0" or
 * "500" opens a confirm dialog. Confirming creates the progress dialog `pd` and starts a `DownApk`
 * thread, which saves the package into the `StorageHelper` directory. That thread posts progress
 * (what 100) and exactly one final result to `handle`. Because `handle` runs on the main thread,
 * it alone updates or dismisses `pd` and launches the installer.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.R;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.utils.MyUtil;
import com.torrivia.liu.utils.ResUtils;
import com.torrivia.liu.utils.StorageHelper;
import com.teleca.jamendo.JamendoApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private AlertDialog dialog;
	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_FAIL = 2;
	public static final int STORAGE_FAIL = 3;
	private ProgressDialog pd;
	/**
	 * Receives messages from the download thread. The progress case divides `arg1` by `arg2` as
	 * doubles, so 512 of 2048 gives 25; integer division would give 0 until the download finished.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				// `pd` is always created before the download thread starts, so it is non-null here
				// and in `DOWNLOAD_FAIL`.
				pd.dismiss();
				File apk = (File) msg.obj;
				// Installed only when its package name and signatures match the running app, as on the home screen.
				if (HomeFragment.hasAppSignature(SettingActivity.this, apk)) {
					installApk(apk);
					SettingActivity.this.finish();
				} else {
					showMsg("下载失败");
				}
				break;
			// 下载进度
			case 100:
				double pro = msg.arg1;
				double max = msg.arg2;
				pd.setProgress((int) (pro / max * 100));
				pd.setMessage("正在下载咕咕有礼，请稍候...");
				break;
			case DOWNLOAD_FAIL:
				showMsg("下载失败");
				pd.dismiss();
				break;
			case STORAGE_FAIL:
				showMsg("SD卡失败");
				// `STORAGE_FAIL` is posted without ever creating `pd`, so on a first attempt `pd`
				// may still be null.
				if (pd != null) {
					pd.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.setting_layout);
		// AQuery calls the method named "finish" on this activity by reflection when the button is
		// tapped.
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		aQuery.id(R.id.set_ly_suggest).clicked(this);
		aQuery.id(R.id.set_ly_about).clicked(this);
		aQuery.id(R.id.set_ly_update).clicked(this);
		aQuery.id(R.id.set_btn_out).clicked(this);
		aQuery.id(R.id.set_tv_version).text(getVersionName(this));
	}

	/**
	 * 监听相应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_ly_suggest:
			setIntentTo(this, SuggestActivity.class, null);
			break;
		case R.id.set_ly_about:
			setIntentTo(this, AboutActivity.class, null);
			break;
		case R.id.set_ly_update:
			String url = Constant.URL.URL_Update_CHECK_CODE;
			Map<String, Object> params = new HashMap<String, Object>();
			// Sends the installed version code as "vc"; the server decides from it whether an
			// update exists.
			params.put("vc", getVersionCode(SettingActivity.this));
			aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					// A null reply, which is how a failed request arrives, shows nothing. A
					// missing "rs" key throws `JSONException`, which is only printed.
					if (json != null) {
						try {
							String rs = json.getString("rs");
							if ("0".equals(rs)) {
								showMsg("当前已是最新版本");
							} else if ("500".equals(rs)) {
								showMsg("服务器异常");
							} else {
								showDiglogUpdateApk();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

			});

			break;
		case R.id.set_btn_out:
			// Logout clears the "jrhFile" preferences and the in-memory user before opening login.
			// This activity itself is not finished.
			ResUtils.delSharedPreferencesValue(SettingActivity.this, "jrhFile");
			JamendoApplication.getInstance().setUserInfo(null);
			setIntentTo(this, LoginActivity.class, null);

			break;
		}

	}

	private void showDiglogUpdateApk() {
		// Initialised here so that `StorageHelper.getInstance().sCurDir` is ready before `DownApk`
		// reads it.
		StorageHelper.init(this);
		AlertDialog.Builder apkDialog = new AlertDialog.Builder(SettingActivity.this);
		dialog = apkDialog.create();
		dialog.show();
		// The custom layout is set after `show()` so that it replaces the default alert content,
		// which is installed when the dialog is first shown.
		dialog.getWindow().setContentView(R.layout.view_popu_apk_dialog);

		View updataApkPositive = dialog.getWindow().findViewById(R.id.updata_apk_positive);
		View updataApkNegative = dialog.getWindow().findViewById(R.id.updata_apk_negative);
		TextView updataApkContent = (TextView) dialog.getWindow().findViewById(R.id.updata_apk_content);
		updataApkContent.setMovementMethod(ScrollingMovementMethod.getInstance());

		updataApkPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download needs mounted external storage. Otherwise only `STORAGE_FAIL` is
				// posted and no `pd` is created.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					pd = new ProgressDialog(SettingActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// Not cancelable, so the user cannot dismiss `pd` while the thread is still
					// writing. Its max of 100 matches the percentage computed in the handler.
					pd.setCancelable(false);
					pd.setCanceledOnTouchOutside(false);
					pd.setTitle("咕咕有礼");
					pd.setMessage("准备下载...");
					pd.setMax(100);
					pd.show();
					new Thread(new DownApk()).start();
				} else {
					Message msg = handle.obtainMessage();
					msg.what = STORAGE_FAIL;
					handle.sendMessage(msg);
				}
				// The confirm dialog closes on both branches.
				dialog.dismiss();
			}
		});

		updataApkNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 安装
	 * 
	 * @param apkName
	 */
	private void installApk(File apkName) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(apkName), "application/vnd.android.package-archive");
		startActivity(intent);

	}

	/**
	 * Runs the blocking download off the main thread and always posts exactly one
	 * `DOWNLOAD_SUCCESS` or `DOWNLOAD_FAIL` message.
	 */
	class DownApk implements Runnable {
		@Override
		public void run() {
			String sCurDir = StorageHelper.getInstance().sCurDir;
			String apkName = MyUtil.getApkName("guguyouli.apk");
			File file = new File(sCurDir, apkName);
			// Passing `handle` lets the downloader post progress messages. A null return is
			// treated as failure.
			File apk = MyUtil.DownApk(Constant.URL.URL_DOWNLOAD_Down_APK, file.getPath(), handle);
			Message msg = handle.obtainMessage();
			if (apk != null) {
				msg.obj = apk;
				msg.what = DOWNLOAD_SUCCESS;

			} else {
				msg.what = DOWNLOAD_FAIL;

			}
			handle.sendMessage(msg);
		}
	}
}
