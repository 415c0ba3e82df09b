/*
 * Supplies list rows built from a FlowerListModel: setData swaps in the model, getCount reports
 * its list size or zero while it is null, and getView inflates or recycles a row before filling
 * name, price, sale count and a remotely loaded image. Each row's click is wrapped in an
 * OnClickItem holding that row's Flower. At click time it forwards to whatever OnItemClickListener
 * is then set. Every image is forced to a square whose side is the width passed to the
 * constructor.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;

public class FlowerPageApdater extends BaseAdapter {
	public FlowerListModel	flowerListModel	      = null;
	private Context	        context;
	// 使用quer 处理岛加载
	private AQuery	        aQuery;
	private int	            imageWidth;
	private LinearLayout.LayoutParams	params;
	
	public OnItemClickListener	listener;
	
	public FlowerPageApdater(Context context, int imageWidth) {
		this.context = context;
		this.imageWidth = imageWidth;
		// A single LayoutParams of imageWidth by imageWidth is shared by every row's image; for
		// example, 200 gives each image 200 by 200.
		this.params = new LinearLayout.LayoutParams(this.imageWidth, this.imageWidth);
		aQuery = new AQuery(context);
	}
	
	public void setData(FlowerListModel flowerListModel) {
		this.flowerListModel = flowerListModel;
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public int getCount() {
		// 空指针问题
		return flowerListModel == null ? 0 : flowerListModel.list.size();
	}
	
	@Override
	public Object getItem(int location) {
		// Unlike getCount, this reads the model without a null check.
		return flowerListModel.list.get(location);
	}
	
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		ViewHolder view_holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.flower_list_item, parent, false);
			view_holder = new ViewHolder();
			view_holder.flowerlisttext = ((TextView) view.findViewById(R.id.flowerlisttext));
			view_holder.flowerlistimg = ((ImageView) view.findViewById(R.id.flowerlistimg));
			view_holder.flowerlistprice = ((TextView) view.findViewById(R.id.flowerlistprice));
			view_holder.flowerlistsalecount = ((TextView) view.findViewById(R.id.flowerlistsalecount));
			view.setTag(view_holder);
		} else {
			view_holder = (ViewHolder) view.getTag();
		}
		
		// Applied on every bind, not only on inflate, so recycled rows get the square size as
		// well.
		view_holder.flowerlistimg.setLayoutParams(params);
		final Flower flower = flowerListModel.list.get(index);
		// A new listener is made per bind, so a recycled row reports the flower it now shows, not
		// the one it was first built for.
		view.setOnClickListener(new OnClickItem(flower));
		aQuery.id(view_holder.flowerlistimg).image(flower.li);
		view_holder.flowerlisttext.setText(flower.nm);
		view_holder.flowerlistprice.setText(flower.pr);
		view_holder.flowerlistsalecount.setText(flower.st);
		
		return view;
	}
	
	public class ViewHolder {
		TextView	flowerlisttext;
		ImageView	flowerlistimg;
		TextView	flowerlistprice;
		TextView	flowerlistsalecount;
	}
	
	private class OnClickItem implements View.OnClickListener {
		Flower	flower;
		
		public OnClickItem(Flower flower) {
			this.flower = flower;
		}
		
		@Override
		public void onClick(View view) {
			// The listener field is read when the click happens, so one set after binding still
			// receives clicks; with none set the click is dropped.
			if (listener != null) {
				listener.onItemClick(view, flower);
			}
		}
	}
	
	public interface OnItemClickListener {
		public void onItemClick(View view, Flower flower);
	}
	
}
