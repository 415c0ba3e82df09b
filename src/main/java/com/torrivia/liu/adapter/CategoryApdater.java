/*
 * Fills a grid of Category items, each a circular icon with a title, reusing row views through a
 * holder. Data is set or appended through setData and addData. A single AQuery loads each icon
 * from sg, and when sg is empty the allcategory mipmap is shown instead.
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

public class CategoryApdater extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * 要展示的数据列表
     */
    private CategoryModel wishCategoryModel = null;

    private ScrollToLastCallBack mScrollToLastCallBack = null;

    /**
     * 上下文对象实例
     */
    private Context context = null;
    /**
     * Created once per adapter and shared by every row, with each call aimed at a view through
     * id().
     */
    private AQuery aQuery;

    public CategoryApdater(Context context) {
        // 设置上下文对象
        this.context = context;
        aQuery = new AQuery(context);
    }

    public void setData(CategoryModel wishCategoryModel) {
        this.wishCategoryModel = wishCategoryModel;
    }

    /**
     * Creates a model on first use and appends the incoming list, which must not be null. The
     * caller must call notifyDataSetChanged to refresh the view.
     */
    public void addData(CategoryModel wishCategoryModel) {
        if (this.wishCategoryModel == null)
            this.wishCategoryModel = new CategoryModel();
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
                    R.layout.item_home_middle, parent, false);
            holder = new ViewHolder();

            // 里面有一些必要的组件，子控件---附图标及对应标签:
            holder.home_middle_title = (TextView) convertView
                    .findViewById(R.id.home_middle_title);
            holder.home_middle_icon = (CircleImageView) convertView
                    .findViewById(R.id.home_middle_icon);
            // The load-failure fallback is category_default, which differs from the allcategory
            // image used when sg is empty.
            holder.defImg = new ImageOptions();
            holder.defImg.fallback = R.drawable.category_default;

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = wishCategoryModel.list
                .get(position);

        // Both branches set an image, so a recycled row does not keep an earlier icon. A null or
        // empty sg shows the allcategory mipmap, and any other value is loaded with the holder's
        // fallback options.
        if (category.sg != null && !"".equals(category.sg)) {
            aQuery.id(holder.home_middle_icon).image(category.sg, holder.defImg);
        } else {
            aQuery.id(holder.home_middle_icon).image(R.mipmap.allcategory);
        }


        holder.home_middle_title.setText(category.cn);

        return convertView;
    }


    public class ViewHolder {
        // 每一项中含有的控件
        CircleImageView home_middle_icon;
        TextView home_middle_title;
        ImageOptions defImg;
    }

    public interface ScrollToLastCallBack {
        public void onScrollToLast(Integer position);
    }
}
