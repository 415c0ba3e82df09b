/*
 * Lists WishReceiver entries from a WishReceiverModel in a ListView, showing name and phone in a
 * send_two_receiverlist row. Each new row is wrapped in a LeftSlideItemLayout together with a
 * separately inflated leftslide_delete_layout view. A click on that view's sildedeleteview hands
 * the row's WishReceiver to the OnItemClickListener, and getData returns the model as it was set.
 */
package com.torrivia.liu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;
import com.torrivia.liu.view.LeftSlideItemLayout;

import java.io.Serializable;

/**
 * 送福接收人列表
 */
public class WishReceiverApdater extends BaseAdapter implements Serializable,View.OnClickListener{

	private  WishReceiverModel wishReceiverModel=null;

	public void setData (WishReceiverModel values){//设置数据
		wishReceiverModel=values;
	}
	
	public WishReceiverModel getData(){
		return wishReceiverModel;
	}
	
	
	public  interface OnItemClickListener {
		void onItemClick(View view,WishReceiver wishReceiver);
	}
	
	public OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener){//设置点击监听
		this.listener=listener;
	}

	@Override
	public int getCount() {
		// Zero when the model or its list is missing.
		return wishReceiverModel!=null && wishReceiverModel.list!=null?wishReceiverModel.list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return wishReceiverModel.list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder=null;
		if(view == null){
			view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.send_two_receiverlist, viewGroup, false);
			// Inflated without a parent because it is handed to LeftSlideItemLayout rather than
			// attached here.
			View subView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.leftslide_delete_layout, null);
			holder= new ViewHolder();
			holder.receivername = (TextView) view.findViewById(R.id.receivername);
			holder.receiverphone = (TextView) view.findViewById(R.id.receiverphone);
			holder.sildedeleteview = (TextView) subView.findViewById(R.id.sildedeleteview);
			// The wrapper replaces the inflated row as the returned view, so the holder is set as
			// the wrapper's tag and recycled views arrive as LeftSlideItemLayout.
			view = new LeftSlideItemLayout(view,subView, null, null);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		WishReceiver wishReceiver = wishReceiverModel.list.get(i);
		holder.receivername.setText(wishReceiver.nm);
		holder.receiverphone.setText(wishReceiver.ph);//手机号
		// The delete view is re-tagged on every bind so a recycled row reports its current
		// receiver when clicked.
		holder.sildedeleteview.setTag(wishReceiver);
		holder.sildedeleteview.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onClick(View v) {//view 的 onclick
		// Clicks are dropped while no listener is set.
		if(listener!=null){
			listener.onItemClick(v, (WishReceiver)v.getTag());//把数据传给监听器
		}
	}
	
	/**
	 * Child views of one row, including the delete view from the slide-out part, kept in the
	 * wrapper's tag.
	 */
	public  class  ViewHolder {
		public TextView receivername;
		public TextView receiverphone;
		public TextView sildedeleteview;
	}

	
}
