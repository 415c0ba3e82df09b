package com.torrivia.liu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torrivia.liu.activity.BaseActivity;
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
		((BaseActivity) getActivity()).backgroundAlpha(bgAlpha);
	}

	public void setIntentTo(Context context, Class<?> cls, Bundle bundle) {
		((BaseActivity) getActivity()).setIntentTo(context, cls, bundle);
	}
}
