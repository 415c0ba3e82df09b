/*
 * Lists Wish entries from a HomeWishModel in a RecyclerView, reusing the wish_list_item layout,
 * and binds only the name, singer, duration and send count text. setData replaces the model, and
 * getItemCount treats a missing model as empty. Row clicks pass the row view, its position and
 * that position's Wish to an optional listener.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Wish;

public class HomeWishAdapter extends RecyclerView.Adapter<HomeWishViewHolder> {

    public interface OnItemClickListener{
        public void onItemClick(View view, int position, Wish wish);
    }

    private HomeWishModel homePopularModel=null;
    //声明接口
    public OnItemClickListener listener;

    public HomeWishAdapter() {
    }

    public void setData(HomeWishModel homePopularModel){
        this.homePopularModel=homePopularModel;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public int getItemCount() {
        return homePopularModel == null ? 0 : homePopularModel.list.size();
    }


    @Override
    public HomeWishViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_list_item,parent,false);
        return new HomeWishViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomeWishViewHolder holder, final int position) {

        // Each field is set from the raw value, with no defaults for null singer or count.
        holder.name.setText(homePopularModel.list.get(position).bn);
        holder.songer.setText(homePopularModel.list.get(position).at);
        holder.timelenght.setText(homePopularModel.list.get(position).tl);
        holder.md.setText(homePopularModel.list.get(position).md);
        holder.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // The Wish is read from the model at click time using the bound position, so
                    // it comes from whatever model setData has installed by then.
                    listener.onItemClick(holder.view,position,homePopularModel.list.get(position));
                }
            }
        });

    }

}
