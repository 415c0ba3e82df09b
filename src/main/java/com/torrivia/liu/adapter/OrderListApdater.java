/*
 * Shows a list of orders from an OrderListModel, binding each Order and the first entry of its fl
 * list into a recycled order_item row. The value of st decides which action buttons a row shows. A
 * click on one of those buttons is posted to the Handler given to the constructor as message 100,
 * carrying the button's view id and the row's Order. A click on the row itself goes to the
 * OnItemClickListener, if one is set. setData replaces the model and addData appends to it, but
 * neither refreshes the list, so callers must call notifyDataSetChanged afterwards;
 * deleteOrderByID and overLoad edit the list in place and refresh it themselves.
 */
package com.torrivia.liu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.BaseActivity;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.OrderListModel;

public class OrderListApdater extends BaseAdapter implements View.OnClickListener {
    private Context context;

    OrderListModel orderListModel ;
    private Handler handler = new Handler() ;
    private AQuery aQuery ;

    public OrderListApdater(Context context,Handler handler) {
        this.context = context ;
        // The context must be a BaseActivity, or this cast throws ClassCastException; its AQuery
        // loads the row images.
        aQuery = ((BaseActivity) context).getAQuery() ;
        // The handler given here receives every button click in onClick, so it must not be null.
        this.handler = handler ;
    }

    public void setData(OrderListModel orderListModel)
    {
        this.orderListModel = orderListModel ;
    }

    /**
     * Appends the incoming list to the current one and creates a model first if there is none; the
     * argument and its list must not be null, because both are dereferenced.
     */
    public void addData(OrderListModel orderListModel) {
        if (this.orderListModel == null)
        {
            this.orderListModel = new OrderListModel();
        }
        this.orderListModel.list.addAll(orderListModel.list);
    }

    @Override
    public int getCount() {
        // Guards both a null model and a null list, so the adapter reports zero rows before
        // setData has been called.
        return (orderListModel != null && orderListModel.list !=null) ? orderListModel.list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Expects the data to be set and position to be below getCount().
        return orderListModel.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the first Order whose oi equals orderid, then refreshes; it refreshes even when
     * nothing matches, and each oi in the list must be non-null because equals is called on it.
     */
    public void deleteOrderByID(String orderid)
    {
        if (orderListModel.list != null && orderid != null)
        {
            for (int i=0;i<orderListModel.list.size();i++)
            {
                Order temp = orderListModel.list.get(i) ;
                if (temp.oi.equals(orderid))
                {
                    // Removes by object reference, and the break ends the loop at once, so the
                    // index never moves past a shifted element.
                    orderListModel.list.remove(temp) ;
                    break ;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Swaps the first Order whose oi matches order.oi for the new object at the same index, so the
     * row keeps its place; for example, [A, B, C] with B' sharing B's oi becomes [A, B', C].
     */
    public void overLoad(Order order) {
        if (orderListModel.list != null && order != null)
        {
            for (int i=0;i<orderListModel.list.size();i++)
            {
                Order temp = orderListModel.list.get(i) ;
                if (temp.oi.equals(order.oi))
                {
                    orderListModel.list.remove(temp) ;
                    // Inserting at i after the removal puts the new order exactly where the old
                    // one was.
                    orderListModel.list.add(i,order) ;
                    break ;
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder holder = null ;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
            holder = new ViewItemHolder() ;
            holder.orderlistflim = (ImageView)convertView.findViewById(R.id.orderlistflim) ;
            holder.orderlistorid = (TextView)convertView.findViewById(R.id.orderlistorid) ;
            holder.orderlistflnm = (TextView)convertView.findViewById(R.id.orderlistflnm) ;
            holder.orderliststatus = (TextView)convertView.findViewById(R.id.orderliststatus) ;
            holder.orderlistordate = (TextView)convertView.findViewById(R.id.orderlistordate) ;
            holder.orderlistcount = (TextView)convertView.findViewById(R.id.orderlistcount) ;
            holder.orderlistcoltype = (TextView)convertView.findViewById(R.id.orderlistcoltype) ;
            holder.orderlistpirce = (TextView)convertView.findViewById(R.id.orderlistpirce) ;
            holder.orderlistbuyam = (TextView)convertView.findViewById(R.id.orderlistbuyam) ;
            holder.orderlistchange = (TextView)convertView.findViewById(R.id.orderlistchange) ;
            holder.orderlistdetail = (TextView)convertView.findViewById(R.id.orderlistdetail) ;
            holder.orderlistcomment = (TextView)convertView.findViewById(R.id.orderlistcomment) ;
            holder.orderlistreiceve = (TextView)convertView.findViewById(R.id.orderlistreiceve) ;
            holder.orderlistpay = (TextView)convertView.findViewById(R.id.orderlistpay) ;
            holder.orderlistdelete = (TextView)convertView.findViewById(R.id.orderlistdelete) ;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewItemHolder)convertView.getTag();
        }

        Order order = orderListModel.list.get(position) ;
        // Only the first entry of fl is shown, so every order needs at least one entry there, or
        // get(0) throws.
        Order.OrderFlower orderFlower = order.fl.get(0) ;
        aQuery.id(holder.orderlistflim).image(orderFlower.li) ;
        holder.orderlistorid.setText("订单号:" + order.oi);
        holder.orderlistflnm.setText(order.on);
        holder.orderliststatus.setText(order.st);
        holder.orderlistordate.setText(order.od);
        holder.orderlistcount.setText("x " + order.ct);
        holder.orderlistcoltype.setText(orderFlower.co);
        holder.orderlistpirce.setText(orderFlower.pr);
        holder.orderlistbuyam.setText("￥" + order.am);

        // Every action button is hidden first, because a recycled row may still show buttons from
        // the status of its previous order.
        holder.orderlistchange.setVisibility(View.GONE);
        holder.orderlistdetail.setVisibility(View.GONE);
        holder.orderlistcomment.setVisibility(View.GONE);
        holder.orderlistreiceve.setVisibility(View.GONE);
        holder.orderlistpay.setVisibility(View.GONE);
        holder.orderlistdelete.setVisibility(View.GONE);

        // A new listener is made on each bind so that a row click reports the order now shown, not
        // the one bound earlier to this view.
        convertView.setOnClickListener(new OnClickItem(order));

        // The literal is written on the left of equals, so a null st falls through to the final
        // else. Any status that matches no branch shows only the detail button.
        if ("待付款".equals(order.st))
        {
            // Tagging the view with the Order lets onClick send that Order as msg.obj;
            // clicked(this) sends the click to this adapter's onClick.
            aQuery.id(holder.orderlistchange).visibility(View.VISIBLE).tag(order).clicked(this);
            aQuery.id(holder.orderlistpay).visibility(View.VISIBLE).tag(order).clicked(this);

        }
        else if ("待发货".equals(order.st))
        {
            aQuery.id(holder.orderlistdetail).visibility(View.VISIBLE).tag(order).clicked(this);
        }
        else if ("待收货".equals(order.st))
        {
            aQuery.id(holder.orderlistdetail).visibility(View.VISIBLE).tag(order).clicked(this);
            aQuery.id(holder.orderlistreiceve).visibility(View.VISIBLE).tag(order).clicked(this);
        }
        else if ("待评价".equals(order.st))
        {
            aQuery.id(holder.orderlistcomment).visibility(View.VISIBLE).tag(order).clicked(this);
        }
        else if ("付款中".equals(order.st))
        {
            aQuery.id(holder.orderlistdetail).visibility(View.VISIBLE).tag(order).clicked(this);
        }
        else if ("已取消".equals(order.st))
        {
            aQuery.id(holder.orderlistdelete).visibility(View.VISIBLE).tag(order).clicked(this);
        }
        else
        {
            aQuery.id(holder.orderlistdetail).visibility(View.VISIBLE).tag(order).clicked(this);
        }

        return convertView;
    }

    /**
     * Called by OnClickItem for a row click, and only when it is not null; button clicks go to the
     * handler instead.
     */
    public OnItemClickListener listener;
    @Override
    public void onClick(View view) {
        Message msg = handler.obtainMessage(100) ;
        msg.arg1 = view.getId() ;
        msg.obj = view.getTag() ;

        handler.sendMessage(msg);
    }

    /**
     * Holds the view lookups of one inflated row so that findViewById runs once per view, not once
     * per bind.
     */
    private class ViewItemHolder{
        ImageView orderlistflim ;
        TextView orderlistorid ;
        TextView orderlistflnm ;
        TextView orderliststatus ;
        TextView orderlistordate ;
        TextView orderlistcount ;
        TextView orderlistcoltype ;
        TextView orderlistpirce ;
        TextView orderlistbuyam ;
        TextView orderlistchange ;
        TextView orderlistdetail ;
        TextView orderlistcomment ;
        TextView orderlistreiceve ;
        TextView orderlistpay ;
        TextView orderlistdelete ;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener ;
    }

    public interface OnItemClickListener {
        void onItemClick(View view , Order order);
    }

    /**
     * Keeps the Order it was made with, so a row click reports the order bound at that moment.
     */
    private class OnClickItem implements View.OnClickListener {
        Order order ;
        public OnClickItem(Order order)
        {
            this.order = order ;
        }
        @Override
        public void onClick(View view) {
            if (listener != null)
            {
                listener.onItemClick(view,order);
            }
        }
    }
}
