/*
 * Holds the name TextView of one templist item and registers itself once, at creation, as that
 * item's click listener. On a click it looks up the item's current adapter position and passes the
 * item view, the position and the WishReceiver at that index to the adapter's listener.
 */
package com.torrivia.liu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrivia.liu.R;

class SelectedContactsTempHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    View view ;
    SelectedContactsTempApdater selectedContactsTempApdater ;
    TextView selectcontactstempname ;

    public SelectedContactsTempHolder(View itemView,SelectedContactsTempApdater selectedContactsTempApdater) {
        super(itemView);

        view = itemView ;
        this.selectedContactsTempApdater = selectedContactsTempApdater ;
        selectcontactstempname = (TextView)itemView.findViewById(R.id.selectcontactstempname) ;
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (selectedContactsTempApdater.listener != null)
        {
            // The position is read at click time, not captured at bind time, so it stays correct
            // after items are inserted or removed.
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the holder is removed or waiting
            // for layout; such clicks are skipped.
            if (position >= 0) {
                selectedContactsTempApdater.listener.onItemClick(view,position,selectedContactsTempApdater.wishReceiverModel.list.get(position));
            }
        }
    }
}
