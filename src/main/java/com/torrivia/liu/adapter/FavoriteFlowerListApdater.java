/*
 * Lists Flower items with an image, a name and a price. Taps on a row's delete button are reported
 * as a message to a Handler supplied by the caller, not through a listener interface. The
 * constructor casts the context to BaseActivity to borrow its AQuery, so the context must be an
 * instance of that class. delete removes an item and refreshes the list itself, while setData and
 * addData leave the refresh to the caller.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.BaseActivity;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;

public class FavoriteFlowerListApdater extends BaseAdapter implements
		 View.OnClickListener {

	private Context context;
	private AQuery aQuery;
	private Handler handler = new Handler();

	public FavoriteFlowerListApdater(Context context, Handler handler) {
		this.context = context;
		aQuery = ((BaseActivity) context).getAQuery();
		this.handler = handler;
	}

	FlowerListModel flowerListModel;//数据集

	public void setData(FlowerListModel flowerListModel) {
		this.flowerListModel = flowerListModel;
	}

	public void addData(FlowerListModel flowerListModel) {
		if (this.flowerListModel == null) {
			this.flowerListModel = new FlowerListModel();
		}
		this.flowerListModel.list.addAll(flowerListModel.list);
	}

	@Override
	public int getCount() {
		// Either a null model or a null list reads as empty.
		return flowerListModel == null || flowerListModel.list == null ? 0
				: flowerListModel.list.size();
	}

	@Override
	public Object getItem(int position) {
		return flowerListModel.list.get(position);//列表数据
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Items after the removed one shift down by one. The refresh rebinds the rows so each delete
	 * button's position tag matches its new row.
	 */
	public void delete(int position){
		if (this.flowerListModel.list != null) {
			this.flowerListModel.list.remove(position);
			notifyDataSetChanged();//通知适配器数据有变化
		}
	}
	

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewItemHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.favorite_flower_item, parent, false);
			holder = new ViewItemHolder();
			
			holder.img = (ImageView) view.findViewById(R.id.flower_img_head);
			holder.name = (TextView) view
					.findViewById(R.id.flower_tv_name);
			holder.price = (TextView) view
					.findViewById(R.id.flower_tv_price);
			holder.give = (TextView) view
					.findViewById(R.id.flower_btn_give);
			holder.del = (TextView) view
					.findViewById(R.id.flower_btn_del);
			view.setTag(holder);
		} else {
			holder = (ViewItemHolder) view.getTag();
		}

		Flower flower = flowerListModel.list.get(position);
		// AQuery loads the image from the li value into the row's image view.
		aQuery.id(holder.img).image(flower.li);//加载图片
		aQuery.id(holder.name).text(flower.nm);//名称
		// Appending an empty string turns pr into text whatever its type.
		aQuery.id(holder.price).text(flower.pr+"");
		// The position is stored as a boxed Integer, which onClick casts back. It is reset on
		// every bind because rows are recycled.
		holder.del.setTag(position);
		holder.del.setOnClickListener(this);
		return view;
	}

	private class ViewItemHolder {
		ImageView img;

		TextView name;

		TextView price;

		TextView give;

		TextView del;

	}

	@Override
	public void onClick(View v) {
		// Sends a message with what set to 200, the tapped position in arg1 and 0 in arg2 to the
		// handler. This call removes nothing itself.
		handler.obtainMessage(200, (Integer) v.getTag(), 0).sendToTarget();
	}
}
