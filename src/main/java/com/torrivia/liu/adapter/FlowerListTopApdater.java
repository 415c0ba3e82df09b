/*
 * Shows Category items as a circular icon and a title. The icon is chosen by exact match against
 * four fixed names, and any other name gets a default drawable. The model is set or appended
 * through setData and addData, and getView reuses rows through the ViewHolder kept in each row's
 * tag. Every branch sets the icon, so a recycled row never keeps its old one.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;

import de.hdodenhof.circleimageview.CircleImageView;

public class FlowerListTopApdater extends BaseAdapter {

	private CategoryModel wishCategoryModel = null;
	private Context context;

	public FlowerListTopApdater(Context context) {
		this.context = context;
		aQuery = new AQuery(context);
	}

	public void setData(CategoryModel wishCategoryModel) {
		this.wishCategoryModel = wishCategoryModel;
	}

	/**
	 * The incoming model and its list are read without a null check, so both must be non-null.
	 */
	public void addData(CategoryModel wishCategoryModel) {
		if (this.wishCategoryModel == null) {
			this.wishCategoryModel = new CategoryModel();
		}
		this.wishCategoryModel.list.addAll(wishCategoryModel.list);
	}

	@Override
	public int getCount() {
		// A null model counts as empty.
		return wishCategoryModel == null ? 0 : wishCategoryModel.list.size();
	}

	@Override
	public Object getItem(int position) {
		return wishCategoryModel.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private AQuery aQuery;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_middle, parent, false);
			holder = new ViewHolder();

			holder.home_middle_title = (TextView) convertView
					.findViewById(R.id.home_middle_title);
			holder.home_middle_icon = (CircleImageView) convertView
					.findViewById(R.id.home_middle_icon);

			// Each freshly inflated row gets its own ImageOptions, whose fallback field holds the
			// default drawable id. Only that id is read later, as the icon for unmatched names.
			holder.defImg = new ImageOptions();
			holder.defImg.fallback = R.drawable.category_default;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the list without a check, so it must be below getCount.
		Category category = wishCategoryModel.list.get(position);
		// Matching uses exact string equality. Any other name shows the fallback icon.
		if ("爱情".equals(category.cn)) {
			aQuery.id(holder.home_middle_icon).image(R.mipmap.aiqing);
		} else if ("友情".equals(category.cn)) {
			aQuery.id(holder.home_middle_icon).image(R.mipmap.youqing);

		} else if ("生日".equals(category.cn)) {
			aQuery.id(holder.home_middle_icon).image(R.mipmap.shengri);
		} else if ("慰问".equals(category.cn)) {
			aQuery.id(holder.home_middle_icon).image(R.mipmap.weiwen);
		} else {
			aQuery.id(holder.home_middle_icon).image(holder.defImg.fallback);
		}

		// The title is set for every category.
		holder.home_middle_title.setText(category.cn);
		return convertView;
	}

	public class ViewHolder {
		ImageOptions defImg;

		TextView home_middle_title;

		CircleImageView home_middle_icon;
	}

}
