/*
 * Fills an outer list of WishBigCategory entries, each row showing a title above a
 * NoScrollGridView of that entry's subcategories. Each time a row is bound, getView builds a fresh
 * CategoryApdater over the entry's cl list and attaches it to the row's grid, so the nested grid
 * always reflects the current position. Data is set or appended through setData and addData.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.CategoryModel;
import com.torrivia.liu.domain.WishBigCategoryModel;
import com.torrivia.liu.view.NoScrollGridView;

public class CategoryListViewApdater extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Null until setData or addData, and getCount treats null as empty.
     */
    private WishBigCategoryModel wishBigCategoryModel = null;
    private Context context = null;
    private AQuery aQuery;

    public CategoryListViewApdater(Context context) {
        this.context = context;
        aQuery = new AQuery(context);
    }


    public void setData(WishBigCategoryModel wishBigCategoryModel) {
        this.wishBigCategoryModel = wishBigCategoryModel;
    }

    /**
     * Creates a model on first use and appends the incoming list, which must not be null. The
     * caller must call notifyDataSetChanged to refresh the view.
     */
    public void addData(WishBigCategoryModel wishBigCategoryModel) {
        if (this.wishBigCategoryModel == null)
            this.wishBigCategoryModel = new WishBigCategoryModel();
        this.wishBigCategoryModel.list.addAll(wishBigCategoryModel.list);
    }


    public int getCount() {
        return wishBigCategoryModel == null ? 0 : wishBigCategoryModel.list.size();
    }


    public Object getItem(int position) {
        return wishBigCategoryModel.list.get(position);
    }


    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is inflated only when there is no convertView to recycle; title and grid are
        // filled on every call, so a recycled row shows its new position's category.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.wish_category_grid, parent, false);

            holder = new ViewHolder();

            holder.categorygridtitle = (TextView) convertView
                    .findViewById(R.id.categorygridtitle);

            holder.wishcategorygrid = (NoScrollGridView) convertView
                    .findViewById(R.id.wishcategorygrid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WishBigCategoryModel.BigCategory pBigCategory = wishBigCategoryModel.list
                .get(position);

        holder.categorygridtitle.setText(pBigCategory.cn);

        // A new inner adapter is built on every bind, using the row view's context, and it
        // replaces whatever adapter the recycled grid held before.
        CategoryApdater middleCategoryApdater = new CategoryApdater(
                convertView.getContext());
        CategoryModel wishCategoryModel = new CategoryModel();

        wishCategoryModel.rs = "1";
        // The grid's model holds the same list object as pBigCategory.cl, not a copy, so changes
        // to cl show up in the grid on its next redraw.
        wishCategoryModel.list = pBigCategory.cl;

        middleCategoryApdater.setData(wishCategoryModel);

        // Setting the adapter makes the grid rebuild its cells from this category's list.
        holder.wishcategorygrid.setAdapter(middleCategoryApdater);
        return convertView;
    }


    public class ViewHolder {
        TextView categorygridtitle;
        NoScrollGridView wishcategorygrid;
    }
}
