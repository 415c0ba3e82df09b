/*
 * Backs a list of Wish entries in which each row is a LeftSlideItemLayout pairing the song row
 * with a delete view. Data comes in through setData or addData in the same way as
 * HomeBottomWishApdater. getView fills name, duration, cover image and a play-state icon.
 * selectedPosition and isPlaying are public state read during getView: only the row at
 * selectedPosition shows an icon, and the starting value of -1 matches no row. Clicks on a row's
 * delete view pass that view and its Wish to the OnClickButtonListener.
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.view.LeftSlideItemLayout;

public class MyPrivateWishApdater extends BaseAdapter implements View.OnClickListener {
	private HomeWishModel	homePopularModel	  = null;
	//播放映射
	public int selectedPosition = -1;
	/**
	 * Read only for the selected row: true shows mPlayBitMap (music_play_icon), false shows mPauseBitMap
	 * (music_pause_icon).
	 */
	public boolean isPlaying = false;
	
	private Context	        context;
	// 使用quer 处理岛加载
	private AQuery	        aQuery;
	
	private Bitmap mPlayBitMap;
	private Bitmap mPauseBitMap;
	
	public MyPrivateWishApdater(Context context) {
		this.context = context;
		aQuery = new AQuery(context);
		
		// Both bitmaps are decoded once here and shared by every row, not decoded per bind.
		mPlayBitMap =BitmapFactory.decodeResource(context.getResources(), R.mipmap.music_play_icon);
		mPauseBitMap =BitmapFactory.decodeResource(context.getResources(), R.mipmap.music_pause_icon);
	}
	
	public void setData(HomeWishModel homePopularModel) {
		this.homePopularModel = homePopularModel;
	}
	
	public HomeWishModel getData() {
		return homePopularModel;
	}
	
	public void addData(HomeWishModel homePopularModel) {
		if (this.homePopularModel == null) {
			this.homePopularModel = new HomeWishModel();
		}
		this.homePopularModel.list.addAll(homePopularModel.list);
	}
	
	public int getCount() {
		// 空指针问题
		return homePopularModel == null ? 0 : homePopularModel.list.size();
	}
	
	@Override
	public Object getItem(int location) {
		return homePopularModel.list.get(location);
	}
	
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder view_holder = null;
		if (view == null) {
			  View mainView =LayoutInflater.from(parent.getContext()).inflate(R.layout.myprivate_wish_item, parent, false);
			  // Inflated with no parent, so the delete layout's root layout_ attributes are not
			  // applied.
			  View deleteView =LayoutInflater.from(parent.getContext()).inflate(R.layout.leftslide_delete_layout, null);
			view_holder = new ViewHolder();
			view_holder.myprivatewishname = ((TextView) mainView.findViewById(R.id.myprivatewishname));
			view_holder.myprivatewishlength = ((TextView) mainView.findViewById(R.id.myprivatewishlength));
			view_holder.myprivatewishimg = ((ImageView) mainView.findViewById(R.id.myprivatewishimg));
			view_holder.myprivatewishplayimg = ((ImageView) mainView.findViewById(R.id.myprivatewishplayimg));
			view_holder.sildedeleteview = ((TextView) deleteView.findViewById(R.id.sildedeleteview));
			// The wrapper, not mainView, becomes the recycled row, so the ViewHolder tag is kept
			// on it.
			view = new LeftSlideItemLayout(mainView, deleteView, null, null);
			view.setTag(view_holder);
		} else {
			view_holder = (ViewHolder) view.getTag();
		}
		
		Wish wish = homePopularModel.list.get(index);
		
		// 歌曲名
		view_holder.myprivatewishname.setText(wish.bn);
		// The duration gets a fixed prefix; a null tl appears as the text null after it.
		view_holder.myprivatewishlength.setText("时长:"+wish.tl);
		if (wish.im== null || "".equals(wish.im)) {
			view_holder.myprivatewishimg.setImageResource(R.mipmap.wish_default_img);
		} else {
			aQuery.id(view_holder.myprivatewishimg).image(wish.im);
		}
		// Example: selectedPosition 3 with isPlaying true gives row 3 the music_play_icon bitmap
		// and every other row none. Setting null also wipes icons left on recycled rows.
		if(selectedPosition == index){
            if(isPlaying){
            	view_holder.myprivatewishplayimg.setImageBitmap(mPlayBitMap);
            }else{
            	view_holder.myprivatewishplayimg.setImageBitmap(mPauseBitMap);
            }
        }else{
        	view_holder.myprivatewishplayimg.setImageBitmap(null);
        }
		
		// The tag is rewritten on every bind, so a delete click reports the wish now in this row.
		view_holder.sildedeleteview.setTag(wish);
		view_holder.sildedeleteview.setOnClickListener(this);
		return view;
	}
	
	public OnClickButtonListener	listener;
	
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClickButton(v, (Wish) v.getTag());
		}
	}
	
	public interface ScrollToLastCallBack {
		public void onScrollToLast(Integer page);
	}
	
	public class ViewHolder {
		public TextView		myprivatewishname;
		public TextView		myprivatewishlength;
		public TextView     sildedeleteview;
		public ImageView	myprivatewishimg;
		public ImageView	myprivatewishplayimg;
		public View			view;
	}
	
	public interface OnClickButtonListener {
		public void onClickButton(View view, Wish wish);
	}
	
	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}
	
}
