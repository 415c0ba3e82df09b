/*
 * Binds Flower items to RecyclerView rows, each showing a name and a square image, and passes row
 * taps with their Flower to an optional listener. onCreateViewHolder inflates a row and wraps it
 * in a FlowerListViewHolder, and onBindViewHolder fills that holder from the list at the given
 * position. setData swaps the model without notifying the RecyclerView.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;

public class FlowerListApdater extends RecyclerView.Adapter<FlowerListViewHolder>  implements
		View.OnClickListener  {

	public interface OnItemClickListener {
		public void onItemClick(View view, Flower flower);
	}

	private int imageWidth;
	private LinearLayout.LayoutParams params;//图片布局

	private Context context;
	private AQuery aQuery;

	public FlowerListApdater(Context context, int imageWidth) {
		this.context = context;
		this.imageWidth = imageWidth;
		// Width and height are both imageWidth, so every image is a square of that size. One
		// params object serves all rows.
		this.params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
		aQuery = new AQuery(context);
	}

	public FlowerListModel flowerListModel = null;

	public void setData(FlowerListModel flowerListModel) {
		this.flowerListModel = flowerListModel;
	}

	@Override
	public void onBindViewHolder(FlowerListViewHolder holder, int position) {
		Flower flower = flowerListModel.list.get(position);
		holder.flowerlisttext.setText(flower.nm);
		holder.flowerlistimg.setLayoutParams(params);
		aQuery.id(holder.flowerlistimg).image(flower.li);
		// The Flower is stored in the row's tag on every bind, so recycled rows report the item
		// they now show. This adapter is the single click listener for all rows.
		holder.view.setTag(flower);
		holder.view.setOnClickListener(this);
	}

	@Override
	public int getItemCount() {
		// A null model counts as zero items.
		return flowerListModel == null ? 0 : flowerListModel.list.size();
	}

	//视图的创建
	@Override
	public FlowerListViewHolder onCreateViewHolder(
			ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.flower_list_item, parent, false);
		return new FlowerListViewHolder(view);
	}


	public OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(v, (Flower) v.getTag());
		}
	}

}
