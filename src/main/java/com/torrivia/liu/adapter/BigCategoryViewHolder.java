/*
 * Holds the views of one category card for a RecyclerView adapter and sends taps on the card to
 * that adapter's item-click listener. The holder keeps a reference to its adapter and reads the
 * adapter's listener and list only when a click happens. It looks up the card's child views once,
 * in the constructor, and prepares a fallback image option for whoever loads the icon.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.torrivia.liu.R;

class BigCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    View view;
    /**
     * Adapter back-reference, read at click time for its listener and its list.
     */
    SendOneBeforeCategoryApdater sendOneBeforeCategoryApdater;
    ImageView home_img_bg;
    RelativeLayout home_middle_button;
    ImageView home_middle_icon;
    TextView home_middle_title;
    ImageOptions defImg;

    public BigCategoryViewHolder(View view, SendOneBeforeCategoryApdater sendOneBeforeCategoryApdater) {
        super(view);
        this.view = view;
        this.sendOneBeforeCategoryApdater = sendOneBeforeCategoryApdater;
        home_img_bg = (ImageView) view.findViewById(R.id.home_img_bg);
        home_middle_button = (RelativeLayout) view.findViewById(R.id.home_middle_button);
        home_middle_icon = (ImageView) view.findViewById(R.id.home_middle_icon);
        home_middle_title = (TextView) view.findViewById(R.id.home_middle_title);
        home_middle_icon.setDrawingCacheEnabled(true);//图片缓存
        defImg = new ImageOptions();
        // Resource id the image loader shows in place of an icon that cannot be loaded.
        defImg.fallback = R.drawable.category_default;
        // The listener goes on the whole item view, so a tap anywhere on the card reaches onClick.
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if( sendOneBeforeCategoryApdater.listener != null ) {
            // The position is read at click time, so it matches the adapter's current order and
            // not the order at bind time.
            int position=getAdapterPosition();
            sendOneBeforeCategoryApdater.listener.onItemClick(v,position,sendOneBeforeCategoryApdater.wishCategoryModel.list.get(position));
        }
    }
}
