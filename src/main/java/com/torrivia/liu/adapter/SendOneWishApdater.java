/*
 * Binds the wishes of a HomeWishModel to send_one_wishlist rows in a RecyclerView, showing a check
 * icon on the row whose bi equals selectBlessid, or on the first row while nothing is selected.
 * Each row view carries its Wish as a tag, and the adapter itself is the rows' click handler,
 * passing that tag on to the registered listener. findWishByBi lets callers map a stored id back
 * to its Wish.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Wish;

/**
 * 手机送福祝福列表
 */
public class SendOneWishApdater extends RecyclerView.Adapter<WishViewHolder> implements View.OnClickListener{
	public String selectBlessid="";
	public  HomeWishModel homeWishModel=null;
	public SendOneWishApdater(Context context){
		this.aQuery=new AQuery(context);
	}
	private AQuery aQuery;
	public void setData (HomeWishModel values){//设置数据
		homeWishModel=values;
	}
	
	
	public  interface OnItemClickListener {
		void onItemClick(View view,Wish wish);
	}
	
	public OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener){//设置点击监听
		this.listener=listener;
	}
	/**
	 * 根据bi获取wish
	 * @param Bi
	 * @return
	 */
	public Wish findWishByBi(String Bi){
		// Linear scan that returns the first match or null when none matches; setData must have
		// been called first, as the model is read without a null check.
		for(int i=0;i<homeWishModel.list.size();i++){
			if(homeWishModel.list.get(i).bi.equals(Bi)){
				return homeWishModel.list.get(i);
			}
		}
		return null;
	}
	
	@Override
	public int getItemCount() {
		return homeWishModel==null?0:homeWishModel.list.size();
	}
	@Override
	public WishViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.send_one_wishlist, viewGroup, false);
		return new WishViewHolder(view,this);
		
	}
	@Override
	public void onBindViewHolder(final WishViewHolder holder, int i) {//加入数据
		Wish wish = homeWishModel.list.get(i);
		holder.beforewishtitle.setText(wish.bn);//祝福名称
		if(wish.im!=null && !"".equals(wish.im)){
			aQuery.id(holder.beforewishimg).image(wish.im,holder.defImg);
		}else{
			aQuery.id(holder.beforewishimg).image(R.mipmap.wish_default_img);
		}
		// Hidden first because a recycled holder may still show the icon from its previous row.
		holder.beforewishselect.setVisibility(View.INVISIBLE);//祝福选中图标
		if(selectBlessid.equals(wish.bi)){
			holder.beforewishselect.setVisibility(View.VISIBLE);
		}else if(selectBlessid.equals("") && i==0){//初始化默认
			holder.beforewishselect.setVisibility(View.VISIBLE);
		}
		holder.beforewishdesc.setText(wish.tl);
		
		// The tag is what onClick hands to the listener, so it is set on every bind to match the
		// row's current wish.
		holder.view.setTag(wish);
		holder.view.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {//view 的 onclick
		if(listener!=null){
			listener.onItemClick(v, (Wish)v.getTag());//把数据传给监听器
		}
	}


	
}
