/*
 * Backs a ListView of wishes shown as songs, one wish_list_item row per entry, with a play or
 * pause icon, a slide-in button bar and a shared progress bar on the row at selectedPosition.
 * Callers set selectedPosition and isPlaying and then refresh the list; getView reads both on
 * every bind. The one ProgressBar instance is removed from each row as it is bound and re-added
 * only to the selected row through HomeFragment.addProgressbarYout. Clicks on the send,
 * receive-send and favourites buttons reach the OnClickButtonListener with the row's Wish.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.CategoryWishModel;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;

/**
 * 音乐列表
 */
public class WishListApdater extends BaseAdapter  implements View.OnClickListener{
	private LayoutInflater inflater;
	
	/**
	 * -1 matches no position, so no row is expanded until a caller sets it.
	 */
	public int selectedPosition=-1;// 选中的位置
	public boolean isPlaying = false;//是否播放
	public OnClickButtonListener listener;
	/**
	 * Passed in by the caller and moved into whichever row is bound at selectedPosition.
	 */
	private ProgressBar progressbar;//进度条，点击item后加入
	private RelativeLayout.LayoutParams progressbarParams;// 进度条关闭和打开所使用的样式
	private Context context;
	private Bitmap playBitMap;
	private Bitmap pauseBitMap;
	/**
	 * Hot badge drawn after the name of wishes whose ih is "true"; its bounds are set once in the
	 * constructor because setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private android.graphics.drawable.Drawable drawable;
	private android.graphics.drawable.Drawable drawableFavorites;
	private android.graphics.drawable.Drawable drawableNotFavorites;
	private AQuery aQuery;
	private  CategoryWishModel homePopularModel=null;
	public WishListApdater(Context context,ListView listView,ScrollToLastCallBack act,ProgressBar progressbar,RelativeLayout.LayoutParams progressbarParams){
		this.context=context;
		this.listView=listView;
		this.mScrollToLastCallBack=act;
		this.aQuery=new AQuery(context);
		drawable = context.getResources().getDrawable(R.drawable.wishhot);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		//收藏图标
		drawableFavorites = context.getResources().getDrawable(R.mipmap.wish_favorites_already);
		drawableFavorites.setBounds(0, 0, drawableFavorites.getMinimumWidth(), drawableFavorites.getMinimumHeight());
		drawableNotFavorites = context.getResources().getDrawable(R.mipmap.wish_favorites);
		drawableNotFavorites.setBounds(0, 0, drawableNotFavorites.getMinimumWidth(), drawableNotFavorites.getMinimumHeight());
		this.progressbar=progressbar;
		this.progressbarParams=progressbarParams;
		playBitMap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.music_pause_icon);
		// Slides the button bar in from one parent width to the right of its place; setFillAfter
		// keeps it at the end position.
		wishButtonShowAction=new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);// 水平从右到左
		wishButtonShowAction.setDuration(300);
		wishButtonShowAction.setFillAfter(true);// 设置保持动画最后的状态
	}
	private ListView listView;
	private TranslateAnimation wishButtonShowAction;


	
	public  void setData (CategoryWishModel values){//设置数据
		homePopularModel=values;
	}
	/**
	 * Appends another page to the current list, creating an empty model first when none is set;
	 * values must not be null.
	 */
	public void addData (CategoryWishModel values){
		if(homePopularModel==null)homePopularModel=new CategoryWishModel();
		homePopularModel.list.addAll(values.list);
	}
	@Override
	public int getCount() {
		// Zero until data is set, which keeps getView and getItem from being asked to read a null
		// model.
		return homePopularModel==null?0:homePopularModel.list.size();
	}

	@Override
	public Object getItem(int i) {
		return homePopularModel.list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.wish_list_item, viewGroup, false);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.popular_song_name);
			holder.songer = (TextView) view.findViewById(R.id.popular_song_songer);
			holder.timelenght = (TextView) view.findViewById(R.id.popular_song_duration);
			holder.md = (TextView) view.findViewById(R.id.popular_send_count);
			holder.music_play_icon = (ImageView) view.findViewById(R.id.popular_music_play_icon);
			holder.wish_item_button_layout=(LinearLayout) view.findViewById(R.id.wish_item_button_layout);
			holder.wish_sendbutton=(TextView) view.findViewById(R.id.wish_sendbutton);
			holder.wish_recsendbutton=(TextView) view.findViewById(R.id.wish_recsendbutton);
			holder.wish_addfavoritesbutton=(TextView) view.findViewById(R.id.wish_addfavoritesbutton);
			holder.popular_music_icon=(ImageView) view.findViewById(R.id.popular_music_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Wish wish = homePopularModel.list.get(i);
		holder.name.setText(wish.bn);
		holder.name.setCompoundDrawables(null, null, null, null);
		android.graphics.drawable.Drawable d = context.getResources().getDrawable(R.drawable.wishhot);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		
		// A null or empty artist shows as 佚名 instead.
		holder.songer.setText((wish.at!=null && !"".equals(wish.at)) ?wish.at:"佚名");
		holder.timelenght.setText(wish.tl);
		// A null send count reads as 0.
		holder.md.setText(wish.md==null?"0":wish.md);
		
		// Only the exact string "true" shows the hot badge; any other value, null included, clears
		// it.
		if(!"true".equals(wish.ih)){//热门图标
			holder.name.setCompoundDrawables(null, null, null, null);
		}else{
			holder.name.setCompoundDrawables(null, null, drawable, null);
		}
		if(wish.im!=null && !"".equals(wish.im)){
			aQuery.id(holder.popular_music_icon).image(wish.im);
		}else{
			holder.popular_music_icon.setImageResource(R.mipmap.wish_default_img);//默认图片
		}
		// As with ih, only "true" in it shows the saved icon and label; anything else shows the
		// unsaved pair.
		if("true".equals(wish.it)){//是否加入我的最爱
			holder.wish_addfavoritesbutton.setCompoundDrawables(drawableFavorites, null, null, null);
			holder.wish_addfavoritesbutton.setText("已收藏");
		}else{
			holder.wish_addfavoritesbutton.setCompoundDrawables(drawableNotFavorites, null, null, null);
			holder.wish_addfavoritesbutton.setText("收藏");
		}
		// Each button gets the row's wish as its tag on every bind, so a recycled row reports its
		// current wish in onClick.
		holder.wish_sendbutton.setTag(wish);
		holder.wish_sendbutton.setOnClickListener(this);
		holder.wish_recsendbutton.setTag(wish);
		holder.wish_recsendbutton.setOnClickListener(this);
		holder.wish_addfavoritesbutton.setTag(wish);
		holder.wish_addfavoritesbutton.setOnClickListener(this);
		
		// 先移除进度条，选中项再重新加入
		((RelativeLayout)view).removeView(progressbar);
		// 判断是否已点击当前position item
		if(i==selectedPosition){
			// Reached after the shared progress bar was removed from this row, a step that casts
			// the row root to RelativeLayout, so the layout's root must be one; the icon here
			// reflects isPlaying.
			if (isPlaying) {// 如果播放
				holder.music_play_icon.setImageBitmap(playBitMap);
			} else {// 如果没有播放
				holder.music_play_icon.setImageBitmap(pauseBitMap);
			}
			// Shows the button bar and replays the slide-in each time the selected row is bound.
			holder.wish_item_button_layout.setVisibility(View.VISIBLE);
			holder.wish_item_button_layout.startAnimation(wishButtonShowAction);
			// Puts the shared progress bar back into this row after the removal above.
			HomeFragment.addProgressbarYout(view,progressbar, progressbarParams);
		}else{// 如果不是点击就恢复默认的图标和隐藏发送等按钮
			// Non-selected rows are fully reset because a recycled view may come from the
			// previously selected row.
			holder.music_play_icon.setImageBitmap(null);// 取消图标
			holder.wish_item_button_layout.clearAnimation();//清除动画
			holder.wish_item_button_layout.setVisibility(View.INVISIBLE);//默认隐藏发送等按钮
		}
		return view;
	}

	/**
	 * Child views of one row, kept in the row's tag so findViewById runs once per inflated view.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView songer;
		public TextView timelenght;
		public TextView md;
		public ImageView music_play_icon;
		public LinearLayout wish_item_button_layout;// 发送等按钮布局
		public TextView wish_sendbutton;
		public TextView wish_recsendbutton;
		public TextView wish_addfavoritesbutton;
		public ImageView popular_music_icon;
		
	}

	public  interface OnClickButtonListener {
		void onClickButton(View view, Wish wish);
	}
	
	
	
	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener the button clicks are dropped.
		if (listener != null) {// 判断是否设置按钮点击监听器
			listener.onClickButton(v,(Wish)v.getTag());
		}
	}
	
	 // Scroll to Last Position
	  public static interface ScrollToLastCallBack {
	   public void onScrollToLast(Integer j);
	  }
	  private ScrollToLastCallBack mScrollToLastCallBack = null;




	
	
}
