/*
 * Backs a list of Wish entries, showing song name, singer, duration, send count, cover image and
 * favourite state per row. Data arrives through setData, which replaces the model, or addData,
 * which appends another model's entries to it. getView inflates or recycles rows through a tagged
 * ViewHolder, then tags the send, recommended-send and favourite buttons with the row's Wish. The
 * adapter itself is their click listener and passes the button and that Wish on to the
 * OnClickButtonListener. Three drawables are loaded once in the constructor and shared by all
 * rows.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Wish;

public class HomeBottomWishApdater extends BaseAdapter implements View.OnClickListener {
	private HomeWishModel	homePopularModel	  = null;
	private Context	        context;
	// 使用quer 处理岛加载
	private AQuery	        aQuery;
	private Drawable	    drawable;
	private Drawable	    drawableFavorites,drawableNotFavorites;

	public HomeBottomWishApdater(Context context) {
		this.context = context;
		aQuery = new AQuery(context);
		drawable = context.getResources().getDrawable(R.drawable.wishhot);
		// setCompoundDrawables draws only drawables that have bounds, so each one is sized here
		// once to its minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		drawableFavorites = context.getResources().getDrawable(R.mipmap.wish_favorites_already);
		drawableFavorites.setBounds(0, 0, drawableFavorites.getMinimumWidth(), drawableFavorites.getMinimumHeight());
		drawableNotFavorites = context.getResources().getDrawable(R.mipmap.wish_favorites);
		drawableNotFavorites.setBounds(0, 0, drawableNotFavorites.getMinimumWidth(), drawableNotFavorites.getMinimumHeight());
	}
	
	public void setData(HomeWishModel homePopularModel) {
		this.homePopularModel = homePopularModel;
	}
	
	public HomeWishModel getData() {
		return homePopularModel;
	}
	
	/**
	 * Starts from a new HomeWishModel when none is set, then appends the given entries after the
	 * current ones, so existing rows keep their positions.
	 */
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
			view = LayoutInflater.from(context).inflate(R.layout.wish_list_item, parent, false);
			view_holder = new ViewHolder();
			view_holder.name = ((TextView) view.findViewById(R.id.popular_song_name));
			view_holder.songer = ((TextView) view.findViewById(R.id.popular_song_songer));
			view_holder.timelenght = ((TextView) view.findViewById(R.id.popular_song_duration));
			view_holder.md = ((TextView) view.findViewById(R.id.popular_send_count));
			view_holder.wish_sendbutton = ((TextView)view.findViewById(R.id.wish_sendbutton));
			view_holder.wish_addfavoritesbutton = ((TextView)view.findViewById(R.id.wish_addfavoritesbutton));
			view_holder.wish_recsendbutton = ((TextView)view.findViewById(R.id.wish_recsendbutton));
			view_holder.wish_item_button_layout = ((LinearLayout) view.findViewById(R.id.wish_item_button_layout));
			// 播放
			view_holder.popular_music_play_icon = ((ImageView) view.findViewById(R.id.popular_music_play_icon));
			view_holder.popular_music_icon = ((ImageView) view.findViewById(R.id.popular_music_icon));
			view.setTag(view_holder);
		} else {
			view_holder = (ViewHolder) view.getTag();
		}
		
		// A null singer shows "佚名" and a null send count shows "0"; name and duration are set as
		// they are.
		Wish wish = homePopularModel.list.get(index);
		// 歌曲名
		view_holder.name.setText(wish.bn);
		// 歌手
		view_holder.songer.setText(wish.at== null ? "佚名" : wish.at);
		// 时长
		view_holder.timelenght.setText(wish.tl);
		// 发送次数
		view_holder.md.setText(wish.md== null ? "0" : wish.md);
		// 是否最火
		if (!"true".equals(wish.ih)) {
			// Only the exact string "true" counts as hot. Any other value, including null, clears
			// the trailing badge, which a recycled row may still show from an earlier wish.
			view_holder.name.setCompoundDrawables(null, null, null, null);
		} else {
			view_holder.name.setCompoundDrawables(null, null, drawable, null);
		}
		
		// 封面图，没有时用默认图
		if (wish.im== null || "".equals(wish.im)) {
			// Set explicitly so a recycled row does not keep the previous wish's cover.
			view_holder.popular_music_icon.setImageResource(R.mipmap.wish_default_img);
		} else {
			aQuery.id(view_holder.popular_music_icon).image(wish.im);
		}
		// Favourite state also matches only "true"; both branches set icon and label, so a
		// recycled row is always overwritten.
		if ("true".equals(wish.it)) {
			view_holder.wish_addfavoritesbutton.setCompoundDrawables(drawableFavorites, null, null, null);
			view_holder.wish_addfavoritesbutton.setText("已收藏");
		} else {
			view_holder.wish_addfavoritesbutton.setCompoundDrawables(drawableNotFavorites, null, null, null);
			view_holder.wish_addfavoritesbutton.setText("收藏");
		}
		// Tags are rewritten on each bind, so the shared onClick reads the Wish now shown in this
		// row rather than the one the row was created for.
		view_holder.wish_sendbutton.setTag(wish);
		view_holder.wish_sendbutton.setOnClickListener(this);
		view_holder.wish_recsendbutton.setTag(wish);
		view_holder.wish_recsendbutton.setOnClickListener(this);
		view_holder.wish_addfavoritesbutton.setTag(wish);
		view_holder.wish_addfavoritesbutton.setOnClickListener(this);
		return view;
	}
	
	public OnClickButtonListener	listener;
	
	/**
	 * All three buttons of every row arrive here. The Wish comes from the clicked view's tag as
	 * set in getView. With no listener set, clicks are ignored.
	 */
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
		TextView				name;
		TextView				songer;
		TextView				timelenght;
		TextView				md;
		
		public TextView			wish_sendbutton;
		public TextView			wish_addfavoritesbutton;
		public TextView         wish_recsendbutton;
		public LinearLayout	wish_item_button_layout;
		public ImageView		popular_music_play_icon;
		public ImageView		popular_music_icon;
		View					view;
	}
	
	public interface OnClickButtonListener {
		public void onClickButton(View view, Wish wish);
	}
	
	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}
	
}
