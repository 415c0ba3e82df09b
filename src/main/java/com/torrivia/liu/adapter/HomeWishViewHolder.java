/*
 * Finds a wish row's name, singer, duration and count text views once by id when RecyclerView
 * creates the holder. The count comes from popular_recommendation_send_song_num, not
 * popular_send_count as in HomeBottomWishApdater.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrivia.liu.R;

class HomeWishViewHolder extends RecyclerView.ViewHolder {

    View view;
    TextView name;
    TextView songer;
    TextView timelenght;
    TextView md;

    public HomeWishViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        name = (TextView)view.findViewById(R.id.popular_song_name);
        songer = (TextView)view.findViewById(R.id.popular_song_songer);
        timelenght = (TextView)view.findViewById(R.id.popular_song_duration);
        md = (TextView)view.findViewById(R.id.popular_recommendation_send_song_num);

    }
}
