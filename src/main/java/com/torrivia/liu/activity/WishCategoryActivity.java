/*
 * Wish category screen. It fetches the category tree from `URL_DOMAIN_CATEGORY` with empty params
 * and parses it with Gson into `WishBigCategoryModel`. For each top-level entry it inflates a
 * titled section holding a non-scrolling grid of that entry's subcategories, in server order.
 * Tapping a subcategory opens `WishListActivity` with its "ci", "bg", "cn" and "ds".
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.CategoryApdater;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;
import com.torrivia.liu.domain.WishBigCategoryModel;
import com.torrivia.liu.view.NoScrollGridView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 心愿分类
 * 
 */
public class WishCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String url;
	private HashMap params;
	private Gson gson = new Gson();
	private LinearLayout wishcategoryviewparent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_category);
		url = Constant.URL.URL_DOMAIN_CATEGORY;
		params = new HashMap();
		wishcategoryviewparent = (LinearLayout) this.findViewById(R.id.wishcategoryviewparent);
		getAQuery();
		getCategory(0);
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
	}

	/**
	 * Only `operType` 0 builds views. Any other value parses the reply and then does nothing with
	 * it.
	 */
	private void getCategory(final int operType) {
		aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// A failed request gives null JSON and leaves the screen empty without a message.
				if (json == null) {
					return;
				}

				WishBigCategoryModel wishBigCategoryModel = gson.fromJson(json.toString(), WishBigCategoryModel.class);
				if (wishBigCategoryModel.rs.equals("1")) {
					if (operType == 0) {
						for (int i = 0; i < wishBigCategoryModel.list.size(); i++) {
							// The inflate uses the parent's layout params without attaching,
							// because the view is added explicitly at the end of the loop.
							final View view = LayoutInflater.from(WishCategoryActivity.this).inflate(R.layout.wish_category_grid, wishcategoryviewparent, false);
							((TextView) (view.findViewById(R.id.categorygridtitle))).setText(wishBigCategoryModel.list.get(i).cn);
							NoScrollGridView gridView = (NoScrollGridView) view.findViewById(R.id.wishcategorygrid);
							CategoryApdater middleCategoryApdater = new CategoryApdater(view.getContext());
							// Each grid gets its own adapter. The sublist is wrapped in a
							// `CategoryModel` marked "1", the form `setData` takes.
							CategoryModel categoryModel = new CategoryModel();
							categoryModel.rs = "1";
							categoryModel.list = wishBigCategoryModel.list.get(i).cl;
							middleCategoryApdater.setData(categoryModel);
							gridView.setAdapter(middleCategoryApdater);
							// All grids share this listener, and `parent` is whichever grid was
							// tapped. `onItemClick` therefore reads that grid's adapter item and
							// casts it to `Category`.
							gridView.setOnItemClickListener(WishCategoryActivity.this);
							// Sections are only appended, so a second load would add duplicates;
							// `onCreate` loads once.
							wishcategoryviewparent.addView(view);
						}
					}

				} else {
					System.out.println("HomePopularModelEEOER");
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each item comes from the tapped grid's `CategoryApdater`, whose data is that top-level
		// entry's sublist.
		Category category = (Category) parent.getItemAtPosition(position);
		Intent intent = new Intent(this, WishListActivity.class);
		intent.putExtra("ci", category.ci);
		intent.putExtra("bg", category.bg);
		intent.putExtra("cn", category.cn);
		intent.putExtra("ds", category.ds);
		startActivity(intent);
	}
}
