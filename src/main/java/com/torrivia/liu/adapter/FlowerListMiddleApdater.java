/*
 * Shows Category items as rows whose image, description and name color depend on the category
 * name, compared against four fixed names. setData replaces the model, and addData appends to it
 * after creating one if none is held. getView reuses rows through the ViewHolder kept in each
 * row's tag, then picks a branch by exact string equality. Two of the four names also get a left
 * padding of 40 pixels.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;

public class FlowerListMiddleApdater extends BaseAdapter {

	private CategoryModel wishCategoryModel = null;
	private Context context;

	public FlowerListMiddleApdater(Context context) {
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
					R.layout.flower_list_middle_item, parent, false);
			holder = new ViewHolder();

			holder.flowerlistmiddlename = (TextView) convertView
					.findViewById(R.id.flowerlistmiddlename);
			holder.flowerlistmiddledesc = (TextView) convertView
					.findViewById(R.id.flowerlistmiddledesc);
			holder.flowerlistmiddleimg = (ImageView) convertView
					.findViewById(R.id.flowerlistmiddleimg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Category category = wishCategoryModel.list.get(position);

		// A recycled row may carry the indent below, so every row starts without one.
		convertView.setPadding(0, 0, 0, 0);
		// Names are compared with equals, so only an exact match enters a branch. The second and
		// fourth names add a 40 pixel left padding after the reset above.
		if ("商务用花".equals(category.cn)) {
			aQuery.id(holder.flowerlistmiddleimg).image(R.mipmap.flower_shangwu);
			holder.flowerlistmiddledesc.setText("给办公室加点颜色工作充满活力");
			// Each branch sets its own name color so that it replaces the color a recycled row may
			// carry from a different category.
			holder.flowerlistmiddlename.setTextColor(context.getResources().getColor(
					R.color.shangwu));
		} else if ("家庭用花".equals(category.cn)) {
			convertView.setPadding(40, 0, 0, 0);
			aQuery.id(holder.flowerlistmiddleimg).image(R.mipmap.flower_jiating);
			holder.flowerlistmiddledesc.setText("一朵鲜花,一个温馨的家");
			holder.flowerlistmiddlename.setTextColor(context.getResources().getColor(
					R.color.jiating));
		} else if ("礼物用花".equals(category.cn)) {
			aQuery.id(holder.flowerlistmiddleimg).image(R.mipmap.flower_liwu);
			holder.flowerlistmiddledesc.setText("唯鲜花与情谊不可辜负");
			holder.flowerlistmiddlename.setTextColor(context.getResources().getColor(
					R.color.liwu));
		} else if ("盆栽绿植".equals(category.cn)) {
			convertView.setPadding(40, 0, 0, 0);
			aQuery.id(holder.flowerlistmiddleimg).image(R.mipmap.flower_lvzhi);
			holder.flowerlistmiddledesc.setText("为生活增添一抹绿意");
			holder.flowerlistmiddlename.setTextColor(context.getResources().getColor(
					R.color.lvzi));
		}
		// The name text is set after the branches, so every row gets it, including rows whose name
		// matches none of them.
		holder.flowerlistmiddlename.setText(category.cn);
		return convertView;
	}

	public class ViewHolder {
		TextView flowerlistmiddlename;
		TextView flowerlistmiddledesc;
		ImageView flowerlistmiddleimg;
	}

}
