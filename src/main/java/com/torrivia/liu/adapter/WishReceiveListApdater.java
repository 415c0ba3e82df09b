/*
 * Lists the received-wish history of a WishHistoryModel in a ListView, one wishreceive_list_item
 * row per entry showing sender, date, song, wish name, listen time and status. selectedPosition
 * and isPlaying, set by callers before a refresh, decide which single row shows a play or pause
 * icon. Each bind writes the row's index into its WishHistory and tags the row's clickable layout
 * with it, so the OnClickButtonListener receives the entry together with its place in the list.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.WishHistory;
import com.torrivia.liu.domain.WishHistoryModel;

/**
 * 音乐列表(我收到的祝福)
 */
public class WishReceiveListApdater extends BaseAdapter  implements View.OnClickListener{
	public int selectedPosition=-1;// 选中的位置
	public boolean isPlaying = false;//是否播放
	public OnClickButtonListener listener;
	private Context context;
	private Bitmap playBitMap;
	private Bitmap pauseBitMap;
	private AQuery aQuery;
	public WishReceiveListApdater(Context context){
		this.context=context;
		this.aQuery=new AQuery(context);
		playBitMap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.music_pause_icon);
	
	}

	private WishHistoryModel wishHistoryModel ;
	
	public  void setData (WishHistoryModel values){//加载数据
		wishHistoryModel=values;
	}
	
	/**
	 * Appends a page of entries, creating an empty model when none is set yet; values must not be
	 * null.
	 */
	public void addData (WishHistoryModel values){
		if(wishHistoryModel==null)wishHistoryModel=new WishHistoryModel();
		wishHistoryModel.list.addAll(values.list);
	}
	
	@Override
	public int getCount() {
		// Zero when either the model or its list is missing.
		return wishHistoryModel!=null && wishHistoryModel.list!=null?wishHistoryModel.list.size():0;
	}

	@Override
	public Object getItem(int i) {
		return wishHistoryModel.list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewItemHolder holder=null;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// kept in their tag.
		if(view==null){
			view =LayoutInflater.from(context).inflate(R.layout.wishreceive_list_item, viewGroup, false);
			holder = new ViewItemHolder();
			holder.wishreceivetitle = (TextView) view.findViewById(R.id.wishreceivetitle);
			holder.wishreceivedate = (TextView) view.findViewById(R.id.wishreceivedate);
			holder.wishreceivename = (TextView) view.findViewById(R.id.wishreceivename);
			holder.wishreceivetimelenght = (TextView) view.findViewById(R.id.wishreceivetimelenght);
			holder.wishsendbefwishname = (TextView) view.findViewById(R.id.wishsendbefwishname);
			holder.wishreceivestatus = (TextView) view.findViewById(R.id.wishreceivestatus);
			holder.wishreceivedelete = (TextView) view.findViewById(R.id.wishreceivedelete);
			holder.wishreceivethanks = (TextView) view.findViewById(R.id.wishreceivethanks);
			holder.wishreceiveimg = (ImageView) view.findViewById(R.id.wishreceiveimg);
			holder.wishreceiveplayimg = (ImageView) view.findViewById(R.id.wishreceiveplayimg);
			holder.wishreceivewishyout=(LinearLayout) view.findViewById(R.id.wishreceivewishyout);
			view.setTag(holder);
		}else{
			holder=(ViewItemHolder)view.getTag();
		}
		
		WishHistory wishHistory=wishHistoryModel.list.get(i);
		// Stores the current index in the entry itself, so a listener handed only the WishHistory
		// can tell which row it came from; it is rewritten on each bind.
		wishHistory.position=i;
		holder.wishreceivetitle.setText("收到 "+wishHistory.un+" 送的歌");
		holder.wishreceivedate.setText(wishHistory.st);
		holder.wishreceivename.setText("歌曲: "+wishHistory.bn);
		holder.wishsendbefwishname.setText("祝福: "+wishHistory.sbn);
		// tl is shown as seconds, so "12" reads 接听: 12秒.
		holder.wishreceivetimelenght.setText("接听: "+wishHistory.tl+"秒");
		holder.wishreceivestatus.setText(wishHistory.su);
		if(wishHistory.im!=null && !"".equals(wishHistory.im)){
			aQuery.id(holder.wishreceiveimg).image(wishHistory.im);
		}else{
			holder.wishreceiveimg.setImageResource(R.mipmap.wish_default_img);//默认图片
		}
		// A listen time of exactly "0" colours the status with maincolor; any other value, null
		// included, uses green.
		if("0".equals(wishHistory.tl)){
			holder.wishreceivestatus.setTextColor(context.getResources().getColor(R.color.maincolor));
		}else{
			holder.wishreceivestatus.setTextColor(context.getResources().getColor(R.color.green));
		}
		
		// 判断是否已点击当前position item
		if(i==selectedPosition){
			// Only the row at selectedPosition gets an icon, chosen by isPlaying; every other row
			// is cleared because its view may be recycled from the selected one.
			if (isPlaying) {// 如果播放
				holder.wishreceiveplayimg.setImageBitmap(playBitMap);
			} else {// 如果没有播放
				holder.wishreceiveplayimg.setImageBitmap(pauseBitMap);
			}
		}else{// 如果不是点击就恢复默认的图标
			holder.wishreceiveplayimg.setImageBitmap(null);// 取消图标
		}
		// The tag is reset on each bind so a recycled row reports its current entry when clicked.
		holder.wishreceivewishyout.setTag(wishHistory);
		holder.wishreceivewishyout.setOnClickListener(this);
		return view;
	}
	
	/**
	 * Child views of one row, kept in the row's tag so lookups run once per inflated view.
	 */
	private class ViewItemHolder{
		TextView wishreceivetitle;//标题
		TextView wishreceivedate;//日期
		TextView wishreceivename;//歌曲名称
		TextView wishreceivetimelenght;//接听时间
		TextView wishsendbefwishname;//祝福名称
		TextView wishreceivestatus;//状态
		TextView wishreceivedelete;//删除
		TextView wishreceivethanks;//感谢
		ImageView wishreceiveimg;//图片
		ImageView wishreceiveplayimg;// 播放icon
		LinearLayout wishreceivewishyout;
	}
	
	public  interface OnClickButtonListener {
		void onClickButton(View view,WishHistory wishHistory);
	}
	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}
	@Override
	public void onClick(View view) {
		// Clicks are ignored until a listener is set.
		if(listener!=null)listener.onClickButton(view, (WishHistory)view.getTag());
	}
}
