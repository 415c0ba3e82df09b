/*
 * Fills a list or grid of ClassicsCategory items, each shown as an icon above a text label, with
 * row views reused through a holder. Data is set or appended through setData and addData. A single
 * AQuery instance loads every row's icon from the item's sg, or shows a bundled default drawable
 * when sg is empty.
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
import com.androidquery.callback.ImageOptions;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.ClassicsCategory;
import com.torrivia.liu.domain.ClassicsCategoryModel;

public class BottomCategoryApdater extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * 要展示的数据列表
     */
    private ClassicsCategoryModel wishCategoryModel = null;

    private ScrollToLastCallBack mScrollToLastCallBack = null;

    /**
     * 上下文对象实例
     */
    private Context context = null;
    /**
     * Created once per adapter and reused for every row, with each call aimed at a view through
     * id().
     */
    private AQuery aQuery;

    public BottomCategoryApdater(Context context) {
        // 设置上下文对象
        this.context = context;
        this.aQuery = new AQuery(context);
    }

    public void setData(ClassicsCategoryModel wishCategoryModel) {
        this.wishCategoryModel = wishCategoryModel;
    }

    /**
     * Creates a model on first use and appends the incoming list, which must not be null. The
     * caller must call notifyDataSetChanged to refresh the view.
     */
    public void addData(ClassicsCategoryModel wishCategoryModel) {
        if (this.wishCategoryModel == null)
            this.wishCategoryModel = new ClassicsCategoryModel();
        this.wishCategoryModel.list.addAll(wishCategoryModel.list);
    }

    public int getCount() {
        // Null data counts as an empty list, so the adapter can be attached before setData.
        return wishCategoryModel == null ? 0 : wishCategoryModel.list.size();
    }


    public Object getItem(int position) {
        return wishCategoryModel.list.get(position);
    }


    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 检查上下文使用的缓存区是否为空，如果是则重新载入xml，否则读取缓存中的内容
        if (convertView == null) {

            // 生成了一个LayoutInflater
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_home_blessing, parent, false);
            holder = new ViewHolder();

            // 里面有一些必要的组件，子控件---附图标及对应标签:
            holder.blessing_content = (TextView) convertView
                    .findViewById(R.id.blessing_content);
            holder.blessing_icon = (ImageView) convertView
                    .findViewById(R.id.blessing_icon);
            // One options object per holder, whose fallback shows category_default when a load
            // from sg fails.
            holder.defImg = new ImageOptions();
            holder.defImg.fallback = R.drawable.category_default;

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClassicsCategory category = wishCategoryModel.list
                .get(position);

        // Both branches set an image, so a recycled row never keeps the previous item's icon. A
        // null or empty sg shows category_default straight away, while any other value goes to the
        // loader with the fallback options.
        if (category.sg != null && !"".equals(category.sg)) {
            aQuery.id(holder.blessing_icon).image(category.sg, holder.defImg);
        } else {
            aQuery.id(holder.blessing_icon).image(R.drawable.category_default);
        }


        holder.blessing_content.setText(category.cn);

        return convertView;
    }


    public class ViewHolder {
        // 每一项中含有的控件
        ImageView blessing_icon;
        TextView blessing_content;
        ImageOptions defImg;
    }

    public interface ScrollToLastCallBack {
        public void onScrollToLast(Integer position);
    }
}
