/*
 * A RecyclerView adapter that shows the nm of each WishReceiver in a select_contacts_templist
 * item. Entries with isClose set get a trailing "  X" marker. Clicks are handled in
 * SelectedContactsTempHolder, which reads this adapter's public listener and wishReceiverModel
 * fields, so those fields must stay readable from there. setData does not refresh the view.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;

public class SelectedContactsTempApdater extends RecyclerView.Adapter<SelectedContactsTempHolder> {
    public WishReceiverModel wishReceiverModel = null ;
    private AQuery aQuery ;

    public SelectedContactsTempApdater(Context context) {
        aQuery = new AQuery(context);
    }

    public void setData(WishReceiverModel wishReceiverModel)
    {
       this.wishReceiverModel = wishReceiverModel ;
    }

    public OnItemClickListener listener ;
    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener ;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position , WishReceiver wishReceiver);
    }

    @Override
    public int getItemCount() {
        // Returns zero while no model is set; once one is set, its list must not be null.
        return (wishReceiverModel == null) ? 0 : wishReceiverModel.list.size();
    }

    @Override
    public SelectedContactsTempHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contacts_templist, parent, false);
        // The holder keeps this adapter so that it can reach the listener and the model when it is
        // clicked.
        return new SelectedContactsTempHolder(view,this);
    }

    @Override
    public void onBindViewHolder(SelectedContactsTempHolder holder, int position) {
        WishReceiver wishReceiver = wishReceiverModel.list.get(position) ;

        // Both branches set the text, so a recycled holder never keeps the marker from an entry it
        // showed before.
        if (wishReceiver.isClose)
        {
            holder.selectcontactstempname.setText(wishReceiver.nm + "  X");
        }
        else
        {
            holder.selectcontactstempname.setText(wishReceiver.nm);
        }
    }
}
