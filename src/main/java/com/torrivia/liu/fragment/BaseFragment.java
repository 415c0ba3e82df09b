package com.torrivia.liu.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.torrivia.liu.utils.ToastManager;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment {

	/** 宿主Activity */
	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	public void showMsg(String msg) {
		ToastManager.getInstance().show(msg);
	}

	/**
	 * 设置宿主窗口透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}

	public void setIntentTo(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}
}
