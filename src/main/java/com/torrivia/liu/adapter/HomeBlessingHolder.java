/*
 * Holds one blessing row's root view plus its icon and content children, found by id once when
 * RecyclerView creates the holder, for HomeBlessingAdapter to bind into.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrivia.liu.R;

class HomeBlessingHolder extends RecyclerView.ViewHolder {

    View view;
    ImageView blessingIcon;
    TextView blessingContent;
    public HomeBlessingHolder(View itemView) {
        super(itemView);
        view = itemView;
        blessingIcon = (ImageView)view.findViewById(R.id.blessing_icon);
        blessingContent = (TextView)view.findViewById(R.id.blessing_content);
    }
}
