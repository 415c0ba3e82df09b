/*
 * Feeds a ListView with two kinds of rows taken from one WishReceiver list: group header rows,
 * where isTag is true, and contact rows that show a birthday and how soon it comes.
 * getItemViewType and getViewTypeCount let the list recycle each kind only into rows of the same
 * kind, so getView can cast the tag of a reused view to the matching holder. Data comes in through
 * setData or addData. Each contact row's birthday button carries its WishReceiver as a tag, and
 * the adapter itself handles the button click and passes that receiver to the registered
 * OnClickButtonListener.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrivia.liu.R;
import com.torrivia.liu.domain.WishReceiver;
import com.torrivia.liu.domain.WishReceiverModel;
import com.torrivia.liu.utils.MyUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.Date;

public class BirthdayContactsApdater extends BaseAdapter implements View.OnClickListener {

    /**
     * Null until setOnClickButtonListener is called, and while it is null, button taps do nothing.
     */
    public OnClickButtonListener listener;

    public BirthdayContactsApdater(Context context) {
        this.context = context;
    }

    private LayoutInflater inflater;
    /**
     * Null until setData or addData. getCount reports 0 for a null model or a null list, so the
     * list never asks getView or getItemViewType for a row while there is no data.
     */
    public WishReceiverModel wishReceiverModel = null;
    /**
     * View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount()
     * minus 1, which is 0 and 1 here.
     */
    private static final int TAG = 0;
    private static final int ITEM = 1;
    private Context context = null;

    public void setData(WishReceiverModel wishReceiverModel) {
        this.wishReceiverModel = wishReceiverModel;
    }

    /**
     * Creates a model on first use, then appends the incoming rows after the existing ones. The
     * incoming model's list must not be null, or addAll throws. The list redraws only after the
     * caller calls notifyDataSetChanged.
     */
    public void addData(WishReceiverModel wishReceiverModel) {
        if (this.wishReceiverModel == null)
            this.wishReceiverModel = new WishReceiverModel();
        this.wishReceiverModel.list.addAll(wishReceiverModel.list);
    }

    public int getCount() {
        return wishReceiverModel != null && wishReceiverModel.list != null ? wishReceiverModel.list
                .size() : 0;
    }

    public Object getItem(int position) {
        return wishReceiverModel.list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The receiver is fetched before the type check because both row kinds bind from it.
        WishReceiver receiver = wishReceiverModel.list.get(position);
        int type = getItemViewType(position);
        // With no view to recycle, a layout is inflated to match the row type. Otherwise the
        // reused view already has the right holder, because recycling follows the view type.
        if (convertView == null) {
            if (type == TAG) {
                TagHolder tagHolder = new TagHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.select_contacts_list_group, parent, false);
                tagHolder.selectcontactstag = (TextView) convertView.findViewById(R.id.selectcontactstag);
                // A header row shows only the receiver's nm as its group label.
                tagHolder.selectcontactstag.setText(receiver.nm);
                convertView.setTag(tagHolder);
            } else {
                try {
                    ViewItemHolder holder = new ViewItemHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.birthday_contacts_list, parent, false);
                    holder.selectcontactsname = (TextView) convertView.findViewById(R.id.selectcontactsname);
                    holder.selectcontactsbirthday = (TextView) convertView.findViewById(R.id.selectcontactsbirthday);
                    holder.selectcontactsimg = (CircleImageView) convertView.findViewById(R.id.selectcontactsimg);
                    holder.setbirthdaybtn = (TextView) convertView.findViewById(R.id.setbirthdaybtn);
                    holder.countdowntext = (TextView) convertView.findViewById(R.id.countdowntext);
                    holder.contactsage = (TextView) convertView.findViewById(R.id.contactsage);
                    holder.countdownlayout = (LinearLayout) convertView.findViewById(R.id.countdownlayout);

                    holder.selectcontactsname.setText(receiver.nm);
                    // A missing or non-positive bd means no birthday is stored, and the else
                    // branch prompts the user to add one. Otherwise bd is read as epoch
                    // milliseconds and shown as yyyy-MM-dd.
                    if (receiver.bd != null && receiver.bd > 0) {
                        holder.selectcontactsbirthday.setText(MyUtil.formatDate(new Date(receiver.bd), "yyyy-MM-dd"));
                        // countdown picks the badge: 0 shows "今", 1 shows "明", any other value up
                        // to 30 shows the number itself (12 shows "12"), and anything above 30
                        // hides the badge and shows a gray "修改" button instead.
                        if (receiver.countdown == 0) {
                            holder.countdowntext.setText("今");
                            holder.countdownlayout.setVisibility(View.VISIBLE);
                            holder.setbirthdaybtn.setVisibility(View.GONE);
                            // Age text is the number followed by "岁生日", so age 25 shows "25岁生日".
                            holder.contactsage.setText(receiver.age + "岁生日");
                        } else if (receiver.countdown == 1) {
                            holder.countdowntext.setText("明");
                            holder.countdownlayout.setVisibility(View.VISIBLE);
                            holder.setbirthdaybtn.setVisibility(View.GONE);
                            holder.contactsage.setText(receiver.age + "岁生日");
                        } else if (receiver.countdown <= 30) {
                            holder.countdownlayout.setVisibility(View.VISIBLE);
                            holder.countdowntext.setText(receiver.countdown + "");
                            holder.setbirthdaybtn.setVisibility(View.GONE);
                            holder.contactsage.setText(receiver.age + "岁生日");
                        } else {
                            // Far-off birthdays swap the countdown badge for an edit button with
                            // gray styling.
                            holder.countdownlayout.setVisibility(View.GONE);
                            holder.setbirthdaybtn.setVisibility(View.VISIBLE);
                            holder.setbirthdaybtn.setText("  修改  ");
                            holder.setbirthdaybtn.setBackgroundResource(R.drawable.tv_bg_gray);
                            holder.setbirthdaybtn.setTextColor(context.getResources().getColor(R.color.telColor));
                        }
                    } else {
                        // Every widget gets an explicit value here, text and visibility alike, so
                        // that a recycled row does not keep another contact's countdown or age.
                        holder.selectcontactsbirthday.setText("你还未添加Ta的生日");
                        holder.countdowntext.setText("");
                        holder.countdownlayout.setVisibility(View.GONE);
                        holder.setbirthdaybtn.setVisibility(View.VISIBLE);
                        holder.setbirthdaybtn.setText("添加生日");
                        holder.setbirthdaybtn.setBackgroundResource(R.drawable.tv_bg_red);
                        holder.setbirthdaybtn.setTextColor(context.getResources().getColor(R.color.white));
                        holder.contactsage.setText("");
                    }

                    // The receiver is set as the button's tag on every bind, so onClick finds the
                    // right contact even after the row has been recycled to another position.
                    holder.setbirthdaybtn.setTag(receiver);
                    holder.setbirthdaybtn.setOnClickListener(this);
                    convertView.setTag(holder);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The reuse path binds in the same way as the inflate path, using the holder stored on
            // the recycled view.
            if (type == TAG) {
                TagHolder tagHolder = (TagHolder) convertView.getTag();
                tagHolder.selectcontactstag.setText(receiver.nm);
            } else {
                try {
                    ViewItemHolder holder = (ViewItemHolder) convertView.getTag();
                    holder.selectcontactsname.setText(receiver.nm);
                    if (receiver.bd != null && receiver.bd > 0) {
                        holder.selectcontactsbirthday.setText(MyUtil.formatDate(new Date(receiver.bd), "yyyy-MM-dd"));
                        if (receiver.countdown == 0) {
                            holder.countdowntext.setText("今");
                            holder.countdownlayout.setVisibility(View.VISIBLE);
                            holder.setbirthdaybtn.setVisibility(View.GONE);
                            holder.contactsage.setText(receiver.age + "岁生日");
                        } else if (receiver.countdown == 1) {
                            holder.countdowntext.setText("明");
                            holder.countdownlayout.setVisibility(View.VISIBLE);
                            holder.setbirthdaybtn.setVisibility(View.GONE);
                            holder.contactsage.setText(receiver.age + "岁生日");
                        } else if (receiver.countdown <= 30) {
                            holder.countdownlayout.setVisibility(View.VISIBLE);
                            holder.countdowntext.setText(receiver.countdown + "");
                            holder.setbirthdaybtn.setVisibility(View.GONE);
                            holder.contactsage.setText(receiver.age + "岁生日");
                        } else {
                            holder.countdownlayout.setVisibility(View.GONE);
                            holder.setbirthdaybtn.setVisibility(View.VISIBLE);
                            holder.setbirthdaybtn.setText("  修改  ");
                            holder.setbirthdaybtn.setBackgroundResource(R.drawable.tv_bg_gray);
                            holder.setbirthdaybtn.setTextColor(context.getResources().getColor(R.color.telColor));
                        }
                    } else {
                        holder.selectcontactsbirthday.setText("你还未添加Ta的生日");
                        holder.countdowntext.setText("");
                        holder.countdownlayout.setVisibility(View.GONE);
                        holder.setbirthdaybtn.setVisibility(View.VISIBLE);
                        holder.setbirthdaybtn.setText("添加生日");
                        holder.setbirthdaybtn.setBackgroundResource(R.drawable.tv_bg_red);
                        holder.setbirthdaybtn.setTextColor(context.getResources().getColor(R.color.white));
                        holder.contactsage.setText("");
                    }

                    holder.setbirthdaybtn.setTag(receiver);
                    holder.setbirthdaybtn.setOnClickListener(this);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }


    /**
     * Header rows map to TAG (0) and all other rows to ITEM (1).
     */
    public int getItemViewType(int position) {
        WishReceiver receiver = wishReceiverModel.list.get(position);
        return receiver.isTag ? TAG : ITEM;
    }

    /**
     * Header rows are disabled, so the list does not treat them as clickable or selectable items.
     * Other rows defer to BaseAdapter.
     */
    public boolean isEnabled(int position) {
        WishReceiver receiver = wishReceiverModel.list.get(position);
        return receiver.isTag ? false : super.isEnabled(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Casts the tag back to the WishReceiver that getView stored on the button.
            listener.onClickButton(v, (WishReceiver) v.getTag());
        }
    }

    public void setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
    }

    //回调实现
    public interface OnClickButtonListener {
        void onClickButton(View v, WishReceiver wishReceiver);
    }


    public class ViewItemHolder {
        TextView selectcontactsname;
        TextView selectcontactsbirthday;
        CircleImageView selectcontactsimg;
        TextView setbirthdaybtn;
        TextView countdowntext;
        TextView contactsage;
        LinearLayout countdownlayout;
    }

    public class TagHolder {
        TextView selectcontactstag;
    }
}
