package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected List<T> mList = new ArrayList<T>();
	protected AQuery aq;

	public BaseListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
