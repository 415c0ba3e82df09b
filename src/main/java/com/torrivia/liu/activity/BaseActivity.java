package com.torrivia.liu.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.teleca.jamendo.JamendoApplication;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.CollectUtils;
import com.torrivia.liu.utils.NetUtil;
import com.torrivia.liu.utils.ToastManager;
import com.torrivia.liu.utils.Util;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	protected AQuery aQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(this);
		initView();
	}

	/**
	 * 子类在此加载界面
	 */
	protected void initView() {
	}

	public AQuery getAQuery() {
		return aQuery;
	}

	/**
	 * 提示信息，可在子线程调用
	 */
	public void showMsg(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastManager.getInstance().show(msg);
			}
		});
	}

	public void setIntentTo(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	public Object getIntentFrom(String key) {
		Bundle bundle = getIntent().getExtras();
		return bundle == null ? null : bundle.get(key);
	}

	public UserInfo returnUserInfo() {
		return JamendoApplication.getInstance().getUserInfo(this, 1);
	}

	/**
	 * 隐藏软键盘
	 */
	public void delKeyboard() {
		Util.closeInputMethod(getWindow().getDecorView());
	}

	/**
	 * 设置窗口透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetUtil.hasNetwork(context);
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return new PackageInfo();
		}
	}

	/**
	 * 鲜花收藏：isCollect 为 0 时收藏，为 1 时取消收藏，结果发给 handler（1 已收藏，0 未收藏）
	 */
	public void collectTheInfo(AQuery aq, int isCollect, String id, Handler handler) {
		if (JamendoApplication.getInstance().getUserInfo(this, 0) == null) {
			return;
		}
		CollectUtils collectUtils = CollectUtils.init(this, handler);
		if (isCollect == 0) {
			collectUtils.buildCollect(aq, id);
		} else {
			collectUtils.delCollect(aq, id);
		}
	}
}
