/*
 * Feeds Wish rows from a HomeWishModel into a list view and passes taps on each row's send button
 * to one registered listener. setData replaces the held model, while addData appends another
 * model's items to it, creating an empty model first if none is held. getCount reports zero until
 * either method has run. getView inflates or reuses a row, fills four text views from the Wish at
 * that position, and stores that Wish as the send button's tag so onClick can hand it back.
 * Neither data method calls notifyDataSetChanged, so callers must do so after changing the data.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Wish;

public class CollectWishApdater extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Receives the tapped view together with the Wish that was stored in its tag.
	 */
	public interface OnClickButtonListener {
		public void onClickButton(View view, Wish wish);
	}

	public interface ScrollToLastCallBack {
		public void onScrollToLast(Integer lastPosition);
	}

	private HomeWishModel homePopularModel = null;
	private Context context;
	private LayoutInflater inflater;

	private ListView listView;

	public CollectWishApdater(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	public void setData(HomeWishModel homePopularModel) {
		this.homePopularModel = homePopularModel;
	}

	public HomeWishModel getData() {
		return this.homePopularModel;
	}

	/**
	 * Appends rather than replaces. The argument and its list are read without a null check, so
	 * both must be non-null.
	 */
	public void addData(HomeWishModel homePopularModel) {
		if (this.homePopularModel == null) {
			this.homePopularModel = new HomeWishModel();
		}
		this.homePopularModel.list.addAll(homePopularModel.list);
	}

	@Override
	public int getCount() {
		// A null model counts as empty, so the list can be attached before any data arrives.
		return homePopularModel == null ? 0 : homePopularModel.list.size();
	}

	@Override
	public Object getItem(int position) {
		return homePopularModel.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views. A recycled row gets them back from
		// the ViewHolder kept in its tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wish_list_item, parent, false);
			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.popular_song_name);
			holder.songer = (TextView) convertView
					.findViewById(R.id.popular_song_songer);
			holder.timelenght = (TextView) convertView
					.findViewById(R.id.popular_song_duration);
			holder.md = (TextView) convertView
					.findViewById(R.id.popular_recommendation_send_song_num);
			holder.wish_sendbutton = (TextView) convertView
					.findViewById(R.id.wish_sendbutton);
			holder.wish_addfavoritesbutton = (TextView) convertView
					.findViewById(R.id.wish_addfavoritesbutton);
			holder.wish_recsendbutton = (TextView) convertView
					.findViewById(R.id.wish_recsendbutton);
			
			holder.wish_item_button_layout=(LinearLayout) convertView.findViewById(R.id.wish_item_button_layout);
			holder.popular_music_play_icon = (ImageView) convertView.findViewById(R.id.popular_music_play_icon);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The position indexes the held list directly, so it must be below getCount.
		Wish wish = homePopularModel.list.get(position);
		
		holder.name.setText(wish.bn);
		holder.songer.setText(wish.at);
		holder.timelenght.setText(wish.tl);
		holder.md.setText(wish.md);

		// The tag is rebound on every call because a recycled row may still carry the Wish of the
		// item it showed before, and onClick reads this tag.
		holder.wish_sendbutton.setTag(wish);
		holder.wish_sendbutton.setOnClickListener(this);

		return convertView;
	}

	public class ViewHolder {
		View view;

		TextView name;
		TextView songer;
		TextView timelenght;
		TextView md;

		public LinearLayout wish_item_button_layout;
		public TextView wish_sendbutton;
		public TextView wish_addfavoritesbutton;
		public TextView wish_recsendbutton;
		public ImageView popular_music_play_icon;
	}

	public OnClickButtonListener listener;

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// One adapter instance is the listener for every send button, so the Wish comes from
			// the tapped view's tag rather than from a position. If no listener is set, the tap is
			// dropped.
			listener.onClickButton(v, (Wish) v.getTag());
		}
	}

	public void setOnClickButtonListener(OnClickButtonListener listener) {
		this.listener = listener;
	}

}
