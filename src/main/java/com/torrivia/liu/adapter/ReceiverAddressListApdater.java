/*
 * Shows a ReceiverAddressModel list in receiveraddress_item rows, filling them from rn and rd and
 * reusing recycled views through a holder kept in the view tag. A click on a row passes that row's
 * Receiveraddress to the OnItemClickListener if one is set. setData only swaps the model, so
 * callers must call notifyDataSetChanged afterwards.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.ReceiverAddressModel;
import com.torrivia.liu.domain.Receiveraddress;

public class ReceiverAddressListApdater extends BaseAdapter {

    private Context context;

    ReceiverAddressModel receiverAddressModel ;

    public ReceiverAddressListApdater(Context context) {
        this.context = context ;
    }

    public void setData(ReceiverAddressModel receiverAddressModel)
    {
        this.receiverAddressModel = receiverAddressModel ;
    }

    @Override
    public int getCount() {
        // Returns zero while the model or its list is null, so the list can be shown before data
        // arrives.
        return (receiverAddressModel != null && receiverAddressModel.list !=null) ? receiverAddressModel.list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects setData to have been called with a list that reaches this position.
        return receiverAddressModel.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder holder = null ;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.receiveraddress_item, parent, false);
            holder = new ViewItemHolder() ;

            holder.receiveaddressname = (TextView)convertView.findViewById(R.id.receiveaddressname) ;
            holder.receiveaddressaddr = (TextView)convertView.findViewById(R.id.receiveaddressaddr) ;

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewItemHolder)convertView.getTag();
        }

        Receiveraddress receiveraddress = receiverAddressModel.list.get(position) ;
        holder.receiveaddressname.setText(receiveraddress.rn);
        holder.receiveaddressaddr.setText(receiveraddress.rd);

        // A new listener is made on each bind because recycled views get a new address; the old
        // listener would report the wrong one.
        convertView.setOnClickListener(new ClickListener(receiveraddress));
        return convertView;
    }

    private class ViewItemHolder{
        TextView receiveaddressname ;
        TextView receiveaddressaddr ;
    }

    /**
     * Remains null until setOnItemClickListener is called; row clicks are ignored until then.
     */
    public OnItemClickListener listener ;
    public interface OnItemClickListener {
        void onItemClick(View view, Receiveraddress receiveraddress);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener ;
    }

    class ClickListener implements View.OnClickListener{
        private Receiveraddress receiveraddress ;

        public ClickListener(Receiveraddress receiveraddress) {
            this.receiveraddress = receiveraddress;
        }

        @Override
        public void onClick(View view) {
            if (listener != null)
            {
                listener.onItemClick(view,receiveraddress);
            }
        }
    }
}
