/*
 * Shows one user's orders as a paged pull-to-refresh list, filtered by a status string passed in
 * the fragment arguments. getListData posts the user id, the status and the page number `cp`, then
 * parses the reply with Gson into an OrderListModel. Its `operType` picks what happens to the
 * reply: 0 replaces the rows on first load or reload, 1 replaces them on a pull from the top, and
 * 2 appends the next page. `cp` and `isLoading` are shared by onRefresh, onLastItemVisible and the
 * request callbacks. Row buttons reach buttonCallBack through the handler, and the detail screens
 * return changed or deleted orders through onActivityResult.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.OrderDetailActivity;
import com.torrivia.liu.activity.OrderViewActivity;
import com.torrivia.liu.adapter.OrderListApdater;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.OrderListModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.Global;
import com.torrivia.liu.utils.PayUtil;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements OrderListApdater.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener{
	protected View view;
	private Gson gson = new Gson();
	private AQuery aquery;
	private OrderListApdater orderListApdater;
	private String url;
	private String status;
	private UserInfo userInfo;
	/**
	 * Page number sent as "cp". It is raised before each next-page request, lowered again when
	 * that request gets no JSON, and reset to 1 before any reload.
	 */
	private int cp = 1;	
	/**
	 * True from the moment a list request is sent until its callback runs, so the bottom-of-list
	 * triggers never start a second page fetch in parallel.
	 */
	private boolean isLoading;
	private PullToRefreshListView orderlistview;
	
	/**
	 * The adapter posts what 100 with the clicked button's view id in arg1 and the row's Order in
	 * obj. The work then runs on the main thread, where it may start activities and requests.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					buttonCallBack(msg.arg1,(Order) msg.obj);
					break;
	
				default:
					break;
			}
		};
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.order_list, null);
		userInfo = JamendoApplication.getInstance().getUserInfo(getActivity(),0);
		orderlistview = (PullToRefreshListView) view.findViewById(R.id.orderlistview);
		// Starts with pulling only at the bottom, so a pull loads the next page; an empty first
		// page or the last page later switches this mode.
		orderlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        orderlistview.setOnRefreshListener(this);
	    orderlistview.setOnLastItemVisibleListener(this);
	    // The fragment must be created with arguments holding a "status" string.
	    status =  getArguments().getString("status");
	    orderListApdater = new OrderListApdater(getActivity(),handler);
	    orderlistview.setAdapter(orderListApdater);
	    orderListApdater.setOnItemClickListener(this);
	    getListData(0);
		return view;
	}
	
	private void getListData(final int operType){
		url = Constant.URL.URL_GET_ORDER;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ui", userInfo.ui);
		// Any status other than 全部 is sent as the "st" filter; 全部 leaves it out so every order is
		// requested.
		if(!"全部".equals(status)){
			params.put("st", status);			
		}
		params.put("cp", cp);
		isLoading = true;
		getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				isLoading = false;
				if (json == null) {
					// The next page is asked for again next time.
					if (operType == 2) {
						cp--;
					}
					orderlistview.onRefreshComplete();
					return;
				}
				OrderListModel orderListModel = gson.fromJson(json.toString(),OrderListModel.class);
				// An "rs" of "1" marks a successful reply; anything else only closes the refresh
				// indicator.
				if(orderListModel.rs.equals("1")){
					if(operType == 0){
						orderlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						orderListApdater.setData(orderListModel);
						orderListApdater.notifyDataSetChanged();
						// With no orders at all, pulling is turned off and the layout's empty view
						// is shown; getView() must already return this fragment's root here.
						if(orderListModel.list == null || orderListModel.list.isEmpty()){  
							orderlistview.setMode(PullToRefreshBase.Mode.DISABLED);
							orderlistview.setEmptyView(getView().findViewById(R.id.empty));
						}
					}else if(operType == 1){
						// Rows are replaced only when the count differs: with 10 rows shown and 10
						// returned, the list is left as it was.
						if(orderListModel.list == null || orderListApdater.getCount() != orderListModel.list.size() ){
							orderListApdater.setData(orderListModel);
							orderListApdater.notifyDataSetChanged();
						}
						orderlistview.onRefreshComplete();
					}else if(operType == 2){
						if(orderListModel.list != null && !orderListModel.list.isEmpty()){  
							orderListApdater.addData(orderListModel);
							orderListApdater.notifyDataSetChanged();
							orderlistview.onRefreshComplete();
						}else{
							showMsg("全部加载完毕");
							orderlistview.onRefreshComplete();
							orderlistview.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
						} 
					}
				}else{
					System.out.println("OrderListModelEEOER");
					orderlistview.onRefreshComplete();
				}
			}
		});

	}
	/**
	 * Created on first use and then reused by every request of this fragment.
	 */
	public AQuery getAQuery() {
		if (aquery == null) 
			aquery = new AQuery(getActivity());
		return aquery;
	}
	
	public void buttonCallBack(int id,Order order){
		// `id` is the view id of the clicked row button; the comment button has no action.
		if(id == R.id.orderlistdelete){
			orderOperate(order,"delete");
		}else if(id == R.id.orderlistchange){
			Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("loaddetail", true);
			startActivityForResult(intent, Global.RequestChangeOrderCode);
		}else if(id == R.id.orderlistdetail){
			onToOrderView(order);
		}else if(id == R.id.orderlistcomment){
		}else if(id == R.id.orderlistreiceve){
			orderOperate(order,"confirmreceive");
		}else if(id == R.id.orderlistpay){
			// Pays using the first entry of the order's `fl` list, so that list must hold at least
			// one item.
			new PayUtil(getActivity(), order.on,order.fl.get(0).co).pay(userInfo.ui,order);
		}
	}
	
	private void onToOrderView(Order order) {
		Intent intent = new Intent(getActivity(), OrderViewActivity.class);
		intent.putExtra("order", order);
		intent.putExtra("loaddetail", true);
		startActivityForResult(intent, Global.RequestChangeOrderCode);
	}
	
	/**
	 * Removes the row locally by `oi`, with no server call.
	 */
	public void orderDelete(Order order){
		orderListApdater.deleteOrderByID(order.oi);
	}
	
	@Override
	public void onItemClick(View v, Order order) {
		onToOrderView(order);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both detail screens use RequestChangeOrderCode. A changed order replaces its row through
		// overLoad, and a deleted one is removed.
		if(requestCode == Global.RequestChangeOrderCode){
			if(resultCode == Global.ReturnChangeOrderCode){
				orderListApdater.overLoad((Order) data.getSerializableExtra("order"));
			}else if(resultCode == Global.ReturnDeleteOrderCode){
				Order deleteOrder = (Order) data.getSerializableExtra("order");		
				if(deleteOrder != null)
				orderDelete(deleteOrder);
			}
		}
	}
	
	/**
	 * Sends the operation `tp` for one order. On success a delete only drops the row locally,
	 * while other operations reload page 1 as a first load.
	 */
	private void orderOperate(final  Order order,final String tp){
				url = Constant.URL.URL_ORDER_OPERATE;
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("ui", userInfo.ui);
				params.put("oi", order.oi);
				params.put("tp", tp);
				getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if (json == null) {
							showMsg("连接服务器失败，请检查网络");
							return;
						}
						try {
							if(json.getString("rs").equals("1")){	
									if("delete".equals(tp)){
										orderDelete(order);
									}else{
										cp = 1;
										getListData(0);
									}
							}else{
								// The failure text is chosen by `tp`; a `tp` not listed here shows
								// an empty message.
								String msg = "";
								if("cancel".equals(tp)){
									msg  = "取消订单失败";
								}else if("delete".equals(tp)){
									msg  = "删除订单失败";
								}else if("confirmreceive".equals(tp)){
									msg  = "确认收货失败";
								}
								showMsg(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}


	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {		
			String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	
			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			// A pull from the top reloads page 1. Any other pull fetches the next page, unless one
			// is still loading, in which case only the indicator is closed.
			if (orderlistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				cp = 1;
				getListData(1);
			}else if (isLoading) {
				orderlistview.onRefreshComplete();
			}else{
				cp++;
				getListData(2);
			}
	}


	@Override
	public void onLastItemVisible() {
		// No next page while one is on its way, or after the last one came.
		if (isLoading || orderlistview.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
			return;
		}
		cp++;
		getListData(2);
	}
	
}
