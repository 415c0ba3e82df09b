/*
 * Caches one RecyclerView row's image, title, selection and description views, looked up once in
 * the constructor. It also keeps the owning SendOneWishApdater and an AQuery ImageOptions preset
 * whose fallback is the default wish image.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.torrivia.liu.R;

class WishViewHolder extends RecyclerView.ViewHolder{
	View view;
	ImageView beforewishimg;
	TextView beforewishtitle;
	View beforewishselect;
	TextView beforewishdesc;
	ImageOptions defImg;
	SendOneWishApdater sendOneWishApdater;
	public WishViewHolder(View itemView,SendOneWishApdater adapter) {
		super(itemView);
		view = itemView;
		sendOneWishApdater = adapter;
		
		beforewishimg = (ImageView) itemView.findViewById(R.id.beforewishimg);
		beforewishtitle = (TextView) itemView.findViewById(R.id.beforewishtitle);
		beforewishselect = itemView.findViewById(R.id.beforewishselect);
		beforewishdesc = (TextView) itemView.findViewById(R.id.beforewishdesc);
		defImg = new ImageOptions();
		defImg.fallback = R.mipmap.wish_default_img;
	}
}
