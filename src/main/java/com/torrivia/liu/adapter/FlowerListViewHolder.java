/*
 * Caches the row view and its text and image children, found once by id when RecyclerView creates
 * the holder, so binding code can reach them without looking them up again.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrivia.liu.R;

class FlowerListViewHolder extends RecyclerView.ViewHolder {

    View view;
    TextView flowerlisttext;

    ImageView flowerlistimg;

    public FlowerListViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        flowerlisttext  = (TextView)itemView.findViewById(R.id.flowerlisttext);
        flowerlistimg = (ImageView)itemView.findViewById(R.id.flowerlistimg);
    }
}
