/*
 * Shows a ReceiverAddressModel list in rows that have a checkbox. The check marks the rows whose
 * ai equals the public selectAi field, so selection is held by one string rather than by a flag on
 * each item. To move the check, a caller sets selectAi and calls notifyDataSetChanged; row clicks
 * pass the row's Receiveraddress to the OnItemClickListener if one is set, and setData does not
 * refresh the list.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.ReceiverAddressModel;
import com.torrivia.liu.domain.Receiveraddress;

public class SelectReceiverAddrListApdater extends BaseAdapter {

    private Context context;

    private ReceiverAddressModel receiverAddressModel ;

    /**
     * Compared by equals with each row's ai on every bind; any row with the same ai is shown
     * checked, so two rows with equal ai values would both be checked.
     */
    public String selectAi = "" ;

    public SelectReceiverAddrListApdater(Context context) {
        this.context = context ;
    }

    public void setData(ReceiverAddressModel receiverAddressModel)
    {
        this.receiverAddressModel = receiverAddressModel ;
    }

    @Override
    public int getCount() {
        // Returns zero while the model or its list is null.
        return (receiverAddressModel != null && receiverAddressModel.list !=null) ? receiverAddressModel.list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.receiveraddress_select_item, parent, false);
            holder = new ViewItemHolder() ;

            holder.receiveaddressname = (TextView)convertView.findViewById(R.id.receiveaddressname) ;
            holder.receiveaddressaddr = (TextView)convertView.findViewById(R.id.receiveaddressaddr) ;
            holder.receiveaddresscheck = (CheckBox)convertView.findViewById(R.id.receiveaddresscheck) ;

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewItemHolder)convertView.getTag();
        }

        Receiveraddress receiveraddress = receiverAddressModel.list.get(position) ;
        holder.receiveaddressname.setText(receiveraddress.rn);
        holder.receiveaddressaddr.setText(receiveraddress.rd);

        // The checkbox cannot be clicked, so a tap reaches the row's click listener and the
        // checked state stays driven by selectAi alone.
        holder.receiveaddresscheck.setClickable(false);
        // Each row's ai must not be null, because equals is called on it. Both branches set the
        // state explicitly, so a recycled row never keeps the check from its previous address.
        if (receiveraddress.ai.equals(selectAi))
        {
            holder.receiveaddresscheck.setChecked(true);
        }
        else
        {
            holder.receiveaddresscheck.setChecked(false);
        }

        // A new listener is made on each bind so a click reports the address now shown in this
        // recycled view.
        convertView.setOnClickListener(new ClickListener(receiveraddress));
        return convertView;
    }

    private class ViewItemHolder{
        TextView receiveaddressname ;
        TextView receiveaddressaddr ;
        CheckBox receiveaddresscheck ;
    }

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
