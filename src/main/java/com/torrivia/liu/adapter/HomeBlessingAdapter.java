/*
 * Shows each entry of a HomeBlessingModel as a RecyclerView row of blessing text, with the model
 * fixed by the constructor. Row clicks go to an optional OnItemClickListener with the row view and
 * position.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.HomeBlessingModel;

public class HomeBlessingAdapter extends RecyclerView.Adapter<HomeBlessingHolder>{

    interface OnItemClickListener{
        public void onItemClick(View view,int position);
    }

    HomeBlessingModel mDatas;
    //声明接口
    public OnItemClickListener listener;
    public HomeBlessingAdapter(HomeBlessingModel info){
        mDatas=info;
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    @Override
    public HomeBlessingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_blessing,parent,false);
        return new HomeBlessingHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per entry of mDatas.list.
        return mDatas.list.size();
    }

    @Override
    public void onBindViewHolder(final HomeBlessingHolder holder,  final int position) {

        // Only the text is bound; the holder's blessing icon keeps whatever the layout gives it.
        holder.blessingContent.setText(mDatas.list.get(position).cn);

        holder.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // The position is the value captured when this row was last bound, not one
                    // looked up at click time.
                    listener.onItemClick(holder.view,position);
                }
            }
        });

    }
}
