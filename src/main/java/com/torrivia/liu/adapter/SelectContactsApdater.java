/*
 * Shows a WishReceiverModel list that mixes header entries (isTag true) with contact entries in
 * two layouts. getItemViewType and getViewTypeCount let the ListView recycle a view only for a row
 * of the same kind, so the holder cast in getView always matches. Each time a header row is bound
 * it shows nm in upper case and reports fir and its position to the hosting SelectContactsActivity
 * through setPinyinMap. Contact rows show nm and ph, with a checkbox that mirrors isSelected.
 * Header rows are disabled, so only contacts can be clicked; setData and addData do not refresh
 * the list.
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
import com.torrivia.liu.activity.SelectContactsActivity;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;

public class SelectContactsApdater extends BaseAdapter {

    private Context context;

    public WishReceiverModel wishReceiverModel = null ;

    private LayoutInflater inflater;

    /**
     * The view-type values must lie from 0 to getViewTypeCount() - 1, which is what the ListView
     * requires; here they are 0 and 1 against a count of 2.
     */
    private int TAG = 0 ;
    private int ITEM = 1 ;

    public SelectContactsApdater(Context context) {
        this.context = context ;
    }

    public void setData(WishReceiverModel wishReceiverModel)
    {
       this.wishReceiverModel = wishReceiverModel ;
    }

    /**
     * Appends the incoming entries and creates a model first if there is none; the argument and
     * its list must not be null.
     */
    public void addData(WishReceiverModel wishReceiverModel)
    {
        if (this.wishReceiverModel == null)
        {
            this.wishReceiverModel = new WishReceiverModel();
        }
        this.wishReceiverModel.list.addAll(wishReceiverModel.list);
    }

    @Override
    public int getCount() {
        // Checks only the model for null; once a model is set, its list is assumed to exist.
        return (wishReceiverModel == null) ? 0 : wishReceiverModel.list.size();
    }

    @Override
    public Object getItem(int position) {
        return wishReceiverModel.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WishReceiver wishReceiver = wishReceiverModel.list.get(position) ;
        // The type is worked out before any view is used, because a recycled convertView always
        // belongs to the same type and its tag is cast to match.
        int type = getItemViewType(position) ;

        if (convertView == null)
        {
            // The context must be a SelectContactsActivity. setPinyinMap runs on every bind of a
            // header, on both the new-view and recycled-view paths, so the activity learns a
            // header's position once that header has been shown.
            if (type == TAG)
            {
                ((SelectContactsActivity)context).setPinyinMap(wishReceiver.fir,position);

                TagHolder tagHolder = new TagHolder() ;
                convertView = LayoutInflater.from(context).inflate(R.layout.select_contacts_list_group, parent, false);
                tagHolder.selectcontactstag = (TextView)convertView.findViewById(R.id.selectcontactstag);
                tagHolder.selectcontactstag.setText(wishReceiver.nm.toUpperCase());

                convertView.setTag(tagHolder);
            }
            else
            {
                ViewItemHolder holder = new ViewItemHolder() ;
                convertView = LayoutInflater.from(context).inflate(R.layout.select_contacts_list, parent, false);
                holder.selectcontactsname = (TextView)convertView.findViewById(R.id.selectcontactsname);
                holder.selectcontactsphone = (TextView)convertView.findViewById(R.id.selectcontactsphone);
                holder.selectcontactscheckbox = (CheckBox)convertView.findViewById(R.id.selectcontactscheckbox);

                holder.selectcontactsname.setText(wishReceiver.nm);
                holder.selectcontactsphone.setText(wishReceiver.ph);
                // A checkbox that cannot be clicked does not take the touch, so the click reaches
                // the list row; its state comes only from isSelected.
                holder.selectcontactscheckbox.setClickable(false);
                if (wishReceiver.isSelected)
                {
                    holder.selectcontactscheckbox.setChecked(true);
                }
                else
                {
                    holder.selectcontactscheckbox.setChecked(false);
                }

                convertView.setTag(holder);
            }
        }
        else
        {
            // On a recycled view, only the data is rebound through the cached holder; this is the
            // same binding as the new-view branch.
            if (type == TAG)
            {
                ((SelectContactsActivity)context).setPinyinMap(wishReceiver.fir,position);
                TagHolder tagHolder = (TagHolder)convertView.getTag();
                tagHolder.selectcontactstag.setText(wishReceiver.nm.toUpperCase());
            }
            else
            {
                ViewItemHolder holder = (ViewItemHolder)convertView.getTag();
                holder.selectcontactsname.setText(wishReceiver.nm);
                holder.selectcontactsphone.setText(wishReceiver.ph);
                holder.selectcontactscheckbox.setClickable(false);
                if (wishReceiver.isSelected)
                {
                    holder.selectcontactscheckbox.setChecked(true);
                }
                else
                {
                    holder.selectcontactscheckbox.setChecked(false);
                }
            }

        }

        return convertView;
    }

    public class TagHolder {
        TextView selectcontactstag ;
    }

    public class ViewItemHolder{
        TextView selectcontactsname ;
        TextView selectcontactsphone ;
        CheckBox selectcontactscheckbox ;
    }

    @Override
    public int getItemViewType(int position) {
        WishReceiver wishReceiver = wishReceiverModel.list.get(position) ;
        return (wishReceiver.isTag) ? TAG : ITEM ;
    }

    @Override
    public boolean isEnabled(int position) {
        WishReceiver wishReceiver = wishReceiverModel.list.get(position) ;
        // Header rows report disabled, so the ListView neither selects them nor sends clicks for
        // them; contact rows use BaseAdapter's default.
        return (wishReceiver.isTag) ? false : super.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two view types returned by getItemViewType.
        return 2;
    }
}
