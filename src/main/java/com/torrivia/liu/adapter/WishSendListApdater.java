/*
 * Backs a list of sent wish records held in a WishHistoryModel. getView binds each WishHistory to
 * a recycled row and loads its image through AQuery, or a default image when there is none. It
 * shows a play or pause icon only on the row at selectedPosition, so callers set selectedPosition
 * and isPlaying and then have the rows rebound. Clicks on three child views of each row all go
 * through this adapter's onClick to a single OnClickButtonListener, with the row's WishHistory
 * carried as the view tag.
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

public class WishSendListApdater extends BaseAdapter implements View.OnClickListener{

	private Context context;
	private WishHistoryModel wishHistoryModel;
	private AQuery aQuery;
	
	/**
	 * -1 marks no selected row: positions start at 0, so no row shows a play or pause icon.
	 */
	public int selectedPosition = -1;
	/**
	 * Read only for the selected row in getView, so a change is visible only after the rows are
	 * bound again.
	 */
	public boolean isPlaying = false;
	/**
	 * Both icons are decoded once in the constructor and shared by every row instead of being
	 * decoded on each bind.
	 */
	private Bitmap playBitMap;
	private Bitmap pauseBitMap;
	
	public WishSendListApdater(Context context){
		this.context = context;
		aQuery = new AQuery(context);
		playBitMap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.music_pause_icon);
	}
	/**
	 * Replaces the model reference without notifying observers, so the caller must refresh the
	 * list afterwards.
	 */
	public void setData(WishHistoryModel wishHistoryModel) {
		this.wishHistoryModel = wishHistoryModel;
	}
	/**
	 * Appends the new records after the existing ones, so positions already shown keep their
	 * index. The argument's list is read directly, so the argument must not be null.
	 */
	public void addData(WishHistoryModel wishHistoryModel){
		if (this.wishHistoryModel == null) {
			this.wishHistoryModel = new WishHistoryModel();
		}
		this.wishHistoryModel.list.addAll(wishHistoryModel.list);
	}
	@Override
	public int getCount() {
		// Yields 0 until a model with a list is set, so the list renders empty before setData or
		// addData.
		return wishHistoryModel != null && wishHistoryModel.list != null ? wishHistoryModel.list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// There is no null guard here, so this is valid only for positions below getCount.
		return wishHistoryModel.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewItemHolder holder;
		// The holder is stored as the view's tag, so recycled rows skip the findViewById lookups.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.wishsend_list_item, parent, false);
			
			holder = new ViewItemHolder();
			holder.wishsendtitle = (TextView) view.findViewById(R.id.wishsendtitle);
			holder.wishsenddate = (TextView) view.findViewById(R.id.wishsenddate);
			holder.wishsendname = (TextView) view.findViewById(R.id.wishsendname);
			holder.wishsendstatus = (TextView) view.findViewById(R.id.wishsendstatus);
			holder.wishsendviewdetail = (TextView) view.findViewById(R.id.wishsendviewdetail);
			holder.wishsendtransbtn = (TextView) view.findViewById(R.id.wishsendtransbtn);
			holder.wishsendimg = (ImageView) view.findViewById(R.id.wishsendimg);
			holder.wishsendplayimg = (ImageView) view.findViewById(R.id.wishsendplayimg);
			holder.wishsendwishyout = (LinearLayout) view.findViewById(R.id.wishsendwishyout);
			holder.wishsenddetailyout = (LinearLayout) view.findViewById(R.id.wishsenddetailyout);
			holder.wishsendviewyout = (LinearLayout) view.findViewById(R.id.wishsendviewyout);
			
			holder.wishsendbefwishname = (TextView) view.findViewById(R.id.wishsendbefwishname);
			view.setTag(holder);
		} else {
			holder = (ViewItemHolder) view.getTag();
		}
		
		WishHistory wishHistory = wishHistoryModel.list.get(position);
		// Stamps the current row index into the record, so whoever receives it through a click tag
		// knows its row.
		wishHistory.position = position;
		
		holder.wishsendtitle.setText("共发送给: "+wishHistory.cl.size()+"人");
		holder.wishsenddate.setText(wishHistory.st);
		holder.wishsendname.setText("歌曲: "+wishHistory.bn);
		holder.wishsendbefwishname.setText("祝福: "+wishHistory.sbn);
		holder.wishsendstatus.setText(wishHistory.su);
		
		// Both branches set an image, so a recycled row never keeps the previous record's picture.
		// A null or empty address gets the default resource.
		if (wishHistory.im != null && !"".equals(wishHistory.im)) {
			aQuery.id(holder.wishsendimg).image(wishHistory.im);
		}else{
			holder.wishsendimg.setImageResource(R.mipmap.wish_default_img);
		}
		
		// Rows other than the selected one get a null bitmap, which clears an icon left over from
		// a recycled selected row.
		if (selectedPosition == position) {
			if (isPlaying) {
				holder.wishsendplayimg.setImageBitmap(playBitMap);
			}else{
				holder.wishsendplayimg.setImageBitmap(pauseBitMap);
			}
		}else{
			holder.wishsendplayimg.setImageBitmap(null);
		}
		
		// Resets the layouts on every bind, so a recycled row always starts with the view layout
		// shown and the detail layout hidden.
		holder.wishsendviewyout.setVisibility(View.VISIBLE);
		holder.wishsenddetailyout.setVisibility(View.GONE);
		
		// Tags are refreshed on every bind so that recycled buttons report their current record
		// rather than the one they first showed.
		holder.wishsendtransbtn.setTag(wishHistory);
		holder.wishsendtransbtn.setOnClickListener(this);
		holder.wishsendwishyout.setTag(wishHistory);
		holder.wishsendwishyout.setOnClickListener(this);
		holder.wishsendviewdetail.setTag(wishHistory);
		holder.wishsendviewdetail.setOnClickListener(this);

		return view;
	}
	
	private class ViewItemHolder {
		TextView wishsendtitle;
		TextView wishsenddate;
		TextView wishsendname;
		TextView wishsendstatus;
		TextView wishsendviewdetail;
		TextView wishsendtransbtn;
		ImageView wishsendimg;
		ImageView wishsendplayimg;
		LinearLayout wishsendwishyout;
		LinearLayout wishsenddetailyout;
		LinearLayout wishsendviewyout;
		TextView wishsendbefwishname;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClickButton(v,(WishHistory)v.getTag());
		}
	}

	/**
	 * Stays null until it is set, and clicks are ignored in the meantime.
	 */
	public OnClickButtonListener listener;

	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}


	public interface OnClickButtonListener {
		public void onClickButton(View view, WishHistory wishHistory);
	}
}
