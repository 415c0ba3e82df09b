/*
 * Lists Wish items by a single text field and reports a tap on a whole row, together with its
 * Wish, to an optional listener. Data comes in through setData, or through addData, which appends
 * to a model it creates when none is held. Changes are not announced to the list, so callers
 * refresh it themselves.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.domain.WishModel;

public class FavoriteWishListApdater extends BaseAdapter {

	WishModel wishModel;

	public void setData(WishModel wishModel) {
		this.wishModel = wishModel;
	}

	public void addData(WishModel wishModel) {
		if (this.wishModel == null) {
			this.wishModel = new WishModel();
		}
		this.wishModel.list.addAll(wishModel.list);
	}

	private Context context;

	public FavoriteWishListApdater(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Either a null model or a null list reads as empty.
		return wishModel == null || wishModel.list == null ? 0
				: wishModel.list.size();
	}

	@Override
	public Object getItem(int position) {
		return wishModel.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewItemHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.favorite_wish_item, parent, false);
			holder = new ViewItemHolder();
			holder.favoritewishname = (TextView) view
					.findViewById(R.id.favoritewishname);
			
			view.setTag(holder);
		} else {
			holder = (ViewItemHolder) view.getTag();
		}

		Wish wish = wishModel.list.get(position);
		holder.favoritewishname.setText(wish.bn);
		// A new ClickListener is made on every bind, so it holds the Wish this row shows now.
		// Reusing the previous listener would report the recycled row's old item.
		view.setOnClickListener(new ClickListener(wish));
		return view;
	}

	/**
	 * Fixes its Wish at bind time and looks up the adapter's listener only at click time, so a
	 * listener registered after binding still receives taps.
	 */
	class ClickListener implements View.OnClickListener {

		private Wish wish;

		public ClickListener(Wish wish) {
			this.wish = wish;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, wish);
			}
		}

	}

	private class ViewItemHolder {

		TextView favoritewishname;

	}

	public interface OnItemClickListener {
		public void onItemClick(View view, Wish wish);
	}

	public OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

}
