/*
 * Shows FlowerComment rows, each with text fields and a strip of images, and reports a tap on any
 * image along with that comment's full image list and the tapped index. Data enters through
 * setData, which replaces the model, or addData, which appends and creates an empty model first
 * when none is held. getView fills the text views and then rebuilds the image strip from scratch.
 * It splits the im string on semicolons, adds one ImageView per piece using the shared layout
 * params, and has AQuery load each piece. Each image gets its own OnClickCommentImgListener
 * holding the list and index, which calls the adapter's listener if one is set.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.FlowerComment;
import com.torrivia.liu.domain.FlowerCommentListModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

public class CommentListApdater extends BaseAdapter {

	private FlowerCommentListModel commentListModel = null;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The same params object is applied to every image view this adapter creates, so it fixes the
	 * size of each image in every strip.
	 */
	public CommentListApdater(Context context,
			LinearLayout.LayoutParams commentImgParams) {
		this.context = context;
		this.commentImgParams = commentImgParams;

		aQuery = new AQuery(context);
	}

	public void setData(FlowerCommentListModel commentListModel) {
		this.commentListModel = commentListModel;
	}

	/**
	 * The incoming model and its list are read without a null check, so both must be non-null.
	 */
	public void addData(FlowerCommentListModel commentListModel) {
		if (this.commentListModel == null) {
			this.commentListModel = new FlowerCommentListModel();
		}
		this.commentListModel.list.addAll(commentListModel.list);
	}

	@Override
	public int getCount() {
		// A null model counts as empty.
		return commentListModel == null ? 0 : commentListModel.list.size();
	}

	@Override
	public Object getItem(int position) {
		return commentListModel.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LinearLayout.LayoutParams commentImgParams;
	private AQuery aQuery;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comment_list_item, parent, false);
			holder = new ViewHolder();

			holder.commentuserheadimg = (CircleImageView) convertView
					.findViewById(R.id.commentuserheadimg);
			holder.commentusername = (TextView) convertView
					.findViewById(R.id.commentusername);
			holder.commentcontent = (TextView) convertView
					.findViewById(R.id.commentcontent);
			holder.commentcolortype = (TextView) convertView
					.findViewById(R.id.commentcolortype);
			holder.commentimgyout = (LinearLayout) convertView
					.findViewById(R.id.commentimgyout);
			holder.commentcolortime = (TextView) convertView
					.findViewById(R.id.commentcolortime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FlowerComment comment = commentListModel.list.get(position);

		holder.commentusername.setText(comment.un);
		holder.commentcontent.setText(comment.ct);
		holder.commentcolortype.setText("颜色分类:" + comment.co);
		holder.commentcolortime.setText(comment.at);
		// A recycled row still holds the image views added for its previous comment. Clearing
		// first keeps images from piling up across rows.
		holder.commentimgyout.removeAllViews();
		// A null or empty im adds no images, and the strip is left with no children.
		if (comment.im != null && !"".equals(comment.im)) {
			holder.commentimgyout.setVisibility(View.VISIBLE);

			// With a semicolon present the string is split into pieces. For example, "a;b;c"
			// yields three image views with indexes 0, 1 and 2, all sharing one list of the three
			// pieces. String.split drops trailing empty pieces, so "a;b;" gives two views.
			if (comment.im.indexOf(";") >= 0) {
				String[] urls = comment.im.split(";");
				// The pieces are copied into one list that is handed to every image's listener, so
				// a tap can report the whole set.
				ArrayList commentImgs = new ArrayList();
				Collections.addAll(commentImgs, urls);
				for (int j = 0; j < urls.length; j++) {
					ImageView imageView = new ImageView(context);
					imageView.setLayoutParams(commentImgParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setOnClickListener(new OnClickCommentImgListener(
							commentImgs, j));
					aQuery.id(imageView).image(urls[j]);
					holder.commentimgyout.addView(imageView);
				}
			} else {
				// Without a semicolon, the whole string is one image, reported as index 0 of a
				// one-item list.
				ArrayList<String> commentImgs = new ArrayList<String>();
				commentImgs.add(comment.im);
				ImageView imageView = new ImageView(context);
				imageView.setLayoutParams(commentImgParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView
						.setOnClickListener(new OnClickCommentImgListener(
								commentImgs, 0));
				aQuery.id(imageView).image(comment.im);
				holder.commentimgyout.addView(imageView);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public CircleImageView commentuserheadimg;
		public TextView commentusername;
		public TextView commentcontent;
		public TextView commentcolortype;
		public LinearLayout commentimgyout;
		public TextView commentcolortime;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, ArrayList imgs, int position);
	}

	public OnItemClickListener listener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Captures the list and index at bind time. It reads the adapter's listener field only when
	 * clicked, so a listener set later still receives taps.
	 */
	class OnClickCommentImgListener implements View.OnClickListener {

		public ArrayList<String> commentImgs;

		public int currentitem;

		public OnClickCommentImgListener(ArrayList<String> commentImgs,
				int currentitem) {
			this.commentImgs = commentImgs;
			this.currentitem = currentitem;
		}

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onItemClick(v, commentImgs, currentitem);
			}
		}

	}

}
