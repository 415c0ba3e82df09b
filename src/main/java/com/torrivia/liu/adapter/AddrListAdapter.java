/*
 * Shows each address entry as a list row of two text lines, reusing row views through a holder
 * stored in the view's tag.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.AddrInfo;

public class AddrListAdapter extends BaseListAdapter<AddrInfo> {

	
	public AddrListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Caches the two text views of a row, so that rebinding a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		TextView tvName=null;
		TextView tvAddr=null;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;// 设置视图单元
		// A recycled view with no tag is inflated afresh, so the cast below never has to produce a
		// null holder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.addr_list_item, null);
			holder.tvName = (TextView)convertView.findViewById(R.id.addr_tv_name);
			holder.tvAddr = (TextView)convertView.findViewById(R.id.addr_tv_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AddrInfo addrInfo= mList.get(position);
		// Each line joins two fields of the entry with a full-width comma.
		aq.id(holder.tvName).text(addrInfo.rn+"，"+addrInfo.rp);
		aq.id(holder.tvAddr).text(addrInfo.rq+"，"+addrInfo.rd);
		return convertView;
	}
	
}
