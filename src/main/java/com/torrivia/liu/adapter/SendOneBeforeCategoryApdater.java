/*
 * Feeds a RecyclerView with the categories of a CategoryModel, one send_one_bigcategory row per
 * entry, and marks the row whose ci equals selectCategoryid. Callers supply the model through
 * setData and the choice through selectCategoryid, then have the list rebind; onBindViewHolder
 * reads both each time a row is bound. The selected look stacks the decoded selectBitmap over a
 * snapshot of the row's background image. first offers another marking, darkening an image and
 * centring a cover bitmap on it.
 */
package com.torrivia.liu.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;

/**
 * 手机送福分类列表
 */
public class SendOneBeforeCategoryApdater extends RecyclerView.Adapter<BigCategoryViewHolder> {
	private Context context;
	/**
	 * Decoded once in the constructor and reused as the top layer each time a row is marked
	 * selected.
	 */
	private Bitmap selectBitmap;
	/**
	 * Compared against each category's ci while binding; a row is marked only where the two are
	 * equal.
	 */
	public String selectCategoryid="";
	public  CategoryModel wishCategoryModel=null;
	public SendOneBeforeCategoryApdater(Context context){
		this.context=context;
		this.aQuery=new AQuery(context);
		selectBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.music_c_i_bg);
	}
	private AQuery aQuery;
	public void setData (CategoryModel values){//设置数据
		wishCategoryModel=values;
	}

	
	public  interface OnItemClickListener {
		void onItemClick(View view,int i,Category category);
	}
	
	public OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener){//设置点击监听
		this.listener=listener;
	}
	@Override
	public int getItemCount() {
		// Zero rows until setData supplies a model, so binding is not asked to read a null model.
		return wishCategoryModel==null?0:wishCategoryModel.list.size();
	}
	@Override
	public BigCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.send_one_bigcategory, viewGroup, false);
		return new BigCategoryViewHolder(view,this);
		
	}
	@Override
	public void onBindViewHolder(final BigCategoryViewHolder holder, int i) {//加入数据
		Category category = wishCategoryModel.list.get(i);
		holder.home_middle_title.setText(category.cn);
		// A non-empty sg is loaded as a remote image with the holder's defImg as fallback;
		// otherwise the bundled wish icon is shown.
		if(category.sg!=null && !"".equals(category.sg)){
			aQuery.id(holder.home_middle_icon).image(category.sg,holder.defImg);
		}else{
			aQuery.id(holder.home_middle_icon).image(R.mipmap.sendone_mywish);
		}
		// Resets the background first, since a recycled holder may still show the layered selected
		// image from an earlier row.
		aQuery.id(holder.home_img_bg).image(0);
		if(selectCategoryid.equals(category.ci)){
			setCategoryImgSelected(holder.home_img_bg);
		}
		
	}
	
	/**
	 * 设置选中了
	 * @param iamge
	 */
	 @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	 public void  setCategoryImgSelected(ImageView iamge){
		 // Layer 0 is the view's current drawing cache and layer 1 the selected overlay; both
		 // insets are zero, so the overlay spans the full bounds of the icon.
		 Drawable[] array = new Drawable[2];  
		 array[0] = new BitmapDrawable(iamge.getDrawingCache());//图标
		 array[1] = new BitmapDrawable(selectBitmap);//选中的图片
		 LayerDrawable laery = new LayerDrawable(array);// 得到一个LayerDrawable对象
		 laery.setLayerInset(0, 0, 0, 0, 0);  
		 laery.setLayerInset(1, 0, 0, 0, 0); 
		 iamge.setImageDrawable(laery);
	 }
	 
	 public void first(ImageView circleImageView){
		 // Copies the current drawing cache into a mutable ARGB_8888 bitmap, then draws onto a
		 // further bitmap created from that copy.
		 Bitmap  oldbitmap = circleImageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);  
			 Bitmap cover = BitmapFactory.decodeResource(context.getResources(), R.mipmap.send_one_select_category);  
			 Bitmap result = Bitmap.createBitmap(oldbitmap);  
			 Canvas canvas = new Canvas(result);  
			 Paint paint = new Paint();  
			 
			 int w=oldbitmap.getWidth();
			 int h=oldbitmap.getHeight();
			 int w_2=cover.getWidth();
			 int h_2=cover.getHeight();
			 // Alpha 125 of 255 on the default black paint lays a semi-transparent dark rectangle
			 // over the whole image.
			 paint.setAlpha(125);
			 canvas.drawRect(0,0,w,h, paint);
			 // Centres the cover: a 100x100 image and a 40x40 cover give an offset of 30,30;
			 // Math.abs keeps the offset non-negative when the cover is the larger one.
			 canvas.drawBitmap(cover,Math.abs(w-w_2)/2,Math.abs(h-h_2)/2,new Paint() );  
			 canvas.save(Canvas.ALL_SAVE_FLAG);  
			 canvas.restore();
			 circleImageView.setImageBitmap(result);
        
	 }
	 
}
