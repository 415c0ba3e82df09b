/*
 * Shows one order and lets the user act on it. The order arrives in the intent extra "order", is
 * drawn at once by initData, and is then reloaded from the order-detail endpoint when "loaddetail"
 * is true. initData picks which action buttons to show from the order's status text. Cancel,
 * confirm-receipt and delete go through orderOperate, change goes to OrderDetailActivity for a
 * result, and pay goes to PayUtil. Every path that changes or deletes the order sets
 * isChangedOrder or isDeletedOrder. finish() reads these flags to decide which result code and
 * order go back to the caller.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.Global;
import com.torrivia.liu.utils.PayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderViewActivity extends BaseActivity implements View.OnClickListener{

	private Gson gson = new Gson();
	private Order order;
	/**
	 * Taken from the intent. When true, the order passed in is only a first draft that loadDetail
	 * replaces from the server.
	 */
	private boolean loaddetail;
	private UserInfo userInfo;
	/**
	 * isChangedOrder and isDeletedOrder are read only in finish(), so they must be set before
	 * finish() runs.
	 */
	private boolean isChangedOrder = false;
	private boolean isDeletedOrder = false;
	
	@ViewInject(R.id.orderviewstatus)
	private TextView orderviewstatus;
	
	@ViewInject(R.id.orderviewstatustop)
	private TextView orderviewstatustop;
	
	@ViewInject(R.id.ordervieworid)
	private TextView ordervieworid;
	@ViewInject(R.id.orderviewordate)
	private TextView orderviewordate;
	
	@ViewInject(R.id.orderviewflim)
	private ImageView orderviewflim;
	@ViewInject(R.id.orderviewflnm)
	private TextView orderviewflnm;
	@ViewInject(R.id.orderviewcount)
	private TextView orderviewcount;
	@ViewInject(R.id.orderviewcoltype)
	private TextView orderviewcoltype;
	@ViewInject(R.id.orderviewpirce)
	private TextView orderviewpirce;
	@ViewInject(R.id.orderviewrename)
	private TextView orderviewrename;
	@ViewInject(R.id.orderviewreph)
	private TextView orderviewreph;
	@ViewInject(R.id.orderviewread)
	private TextView orderviewread;

	@ViewInject(R.id.orderviewwishwc)
	private EditText orderviewwishwc;
	@ViewInject(R.id.orderviewsd)
	private TextView orderviewsd;
	@ViewInject(R.id.orderviewod)
	private TextView orderviewod;
	@ViewInject(R.id.orderviewrm)
	private TextView orderviewrm;
	@ViewInject(R.id.orderviewbuyam)
	private TextView orderviewbuyam;

	@ViewInject(R.id.orderviewcancel)
	private TextView orderviewcancel;
	@ViewInject(R.id.orderviewchange)
	private TextView orderviewchange;
	@ViewInject(R.id.orderviewcomment)
	private TextView orderviewcomment;
	@ViewInject(R.id.orderviewreiceve)
	private TextView orderviewreiceve;
	@ViewInject(R.id.orderviewpay)
	private TextView orderviewpay;
	@ViewInject(R.id.orderviewretun)
	private TextView orderviewretun;
	@ViewInject(R.id.orderviewdelete)
	private TextView orderviewdelete;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_view);
		ViewUtils.inject(this);
		// Every request in this class sends userInfo.ui as "ui", so this must be set before
		// loadDetail or orderOperate is called.
		userInfo = JamendoApplication.getInstance().getUserInfo(this,0);
		getAQuery().id(R.id.returnbtn).clicked(this, "finish");
		Intent intent = this.getIntent();
		order=(Order)intent.getSerializableExtra("order");
		loaddetail = intent.getBooleanExtra("loaddetail", false);
		// Drawing the intent's order first keeps the screen filled while the detail request is in
		// flight.
		initData();
		if (loaddetail){
			loadDetail();
		}
	}
	
	/**
	 * Posts "ui" and "oi". When rs is "1", the whole response is parsed by Gson into a new Order
	 * that replaces the field, and the screen is redrawn. A null reply, as on a network failure,
	 * is ignored. Any other rs shows a failure toast.
	 */
	private void loadDetail(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ui", userInfo.ui);
		params.put("oi", order.oi);
		getAQuery().ajax(Constant.URL.URL_ORDER_DETAIL,  params,JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url,JSONObject json,AjaxStatus status) {
				if (json == null) {
					return;
				}
				try {
					String rs = json.getString("rs");
					if ("1".equals(rs)){
						// The whole response, not a nested object, is mapped onto Order, so the
						// order fields sit at the top level beside "rs".
						order =gson.fromJson(json.toString(), Order.class);
						initData();
					}else{
						showMsg("获取订单详细信息失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Redraws every view from the current order. It is called again after each reload, so each
	 * step must be able to run more than once.
	 */
	private void initData(){ 
		if (order != null){
			// Expects fl to hold at least one flower. The first one supplies the image, name,
			// style and price.
			Order.OrderFlower orderFlower = order.fl.get(0);
			if (order.ad!=null){
				orderviewrename.setText("收货人:"+order.ad.rn);
				orderviewreph.setText("电话:"+order.ad.rp);
				orderviewread.setText(order.ad.rd);
			}
			// The wish text and remark are written only when present, so an empty value leaves the
			// earlier text in place.
			if (order.hk != null && order.hk.wc != null)
				orderviewwishwc.setText(order.hk.wc);
			orderviewstatus.setText(order.st);
			orderviewstatustop.setText(order.st);
			ordervieworid.setText("订单号:"+order.oi);
			orderviewordate.setText(order.od);
			getAQuery().id(orderviewflim).image(orderFlower.li);
			orderviewflnm.setText(orderFlower.nm);
			orderviewcount.setText("x "+order.ct);
			orderviewcoltype.setText("鲜花样式："+orderFlower.co);
			orderviewpirce.setText(orderFlower.pr);
			orderviewsd.setText("指定配送: "+order.sd);
			orderviewod.setText("下单时间: "+order.od);
			if (order.rm != null && !"".equals(order.rm)){
				orderviewrm.setText(order.rm);
			}
			orderviewbuyam.setText("￥"+order.am);
			
			// Registering the same listener again on each redraw just replaces it, so repeated
			// initData calls are harmless.
			orderviewcancel.setOnClickListener(this);
			orderviewchange.setOnClickListener(this);
			orderviewcomment.setOnClickListener(this);
			orderviewreiceve.setOnClickListener(this);
			orderviewpay.setOnClickListener(this);
			orderviewretun.setOnClickListener(this);
			orderviewdelete.setOnClickListener(this);
			
			// All buttons are hidden first, so a redraw after a status change shows only the
			// buttons for the new status.
			orderviewcancel.setVisibility(View.GONE);
			orderviewchange.setVisibility(View.GONE);
			orderviewcomment.setVisibility(View.GONE);
			orderviewreiceve.setVisibility(View.GONE);
			orderviewpay.setVisibility(View.GONE);
			orderviewretun.setVisibility(View.GONE);
			orderviewdelete.setVisibility(View.GONE);
			// Status to buttons: awaiting payment shows cancel, change and pay; awaiting shipment
			// shows return; awaiting receipt shows confirm receipt; awaiting review shows comment;
			// cancelled shows delete; any other status shows return.
			if ("待付款".equals(order.st)){
				orderviewcancel.setVisibility(View.VISIBLE);
				orderviewchange.setVisibility(View.VISIBLE);
				orderviewpay.setVisibility(View.VISIBLE);
			}else if ("待发货".equals(order.st)){
				orderviewretun.setVisibility(View.VISIBLE);
			}else if ("待收货".equals(order.st)){
				orderviewreiceve.setVisibility(View.VISIBLE);
			}else if ("待评价".equals(order.st)){
				orderviewcomment.setVisibility(View.VISIBLE);
			}else if ("已取消".equals(order.st)){
				orderviewdelete.setVisibility(View.VISIBLE);
			}else{
				orderviewretun.setVisibility(View.VISIBLE);
			} 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.orderviewcancel: 
			orderOperate(order,"cancel");
			break;
		case R.id.orderviewchange: 
			// The edit screen is told to load the detail itself. Its answer comes back through
			// onActivityResult.
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order", order);
			intent.putExtra("loaddetail", true);
			startActivityForResult(intent,Global.RequestChangeOrderCode);
			break;
		case R.id.orderviewcomment: 
			showMsg("评价功能开发中...");
			break;
		case R.id.orderviewreiceve: 
			orderOperate(order,"confirmreceive");
			break;
		case R.id.orderviewpay: 
			// Payment uses the order's "on" value and the first flower's "co".
			new PayUtil(this,order.on,order.fl.get(0).co).pay(userInfo.ui,order);
			break;
		case R.id.orderviewdelete:
			orderOperate(order,"delete");
			break;
		case R.id.orderviewretun:
			// The return button only closes the screen. finish() still reports any earlier change.
			finish();
			break;
		}
	}
	
	
	/**
	 * tp is one of "cancel", "confirmreceive" or "delete", and the order parameter hides the field
	 * of the same name. On rs "1", a delete marks the order deleted and closes the screen. Other
	 * types mark it changed and call loadDetail, so the new status redraws the buttons. On failure
	 * the toast text depends on tp, and it stays empty for any other type.
	 */
	private void orderOperate(final Order order, final String tp) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ui", userInfo.ui);
		params.put("oi", order.oi);
		params.put("tp", tp);
		getAQuery().ajax(Constant.URL.URL_ORDER_OPERATE, params,JSONObject.class, new AjaxCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject json,AjaxStatus status) {
				if (json == null) {
					return;
				}
				try {
					if(json.getString("rs").equals("1")){
						if ("delete".equals(tp)){
							isDeletedOrder=true;
							finish();
						}else{
							isChangedOrder = true;
							loadDetail();
						}
					}else{
						String msg ="";
						if ("cancel".equals(tp)){
							msg = "取消订单失败";
						}else if("delete".equals(tp)){
							msg ="删除订单失败";
						}else if("confirmreceive".equals(tp)){
							msg ="确认收货失败";
						}
						showMsg(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	} 

	/**
	 * Only the change request with ReturnChangeOrderCode is handled. Its data intent must carry
	 * the edited order under "order".
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Global.RequestChangeOrderCode && resultCode == Global.ReturnChangeOrderCode) {
			isChangedOrder = true;
			order = (Order) data.getSerializableExtra("order");
			initData();
		}
	}
	
	/**
	 * Delete wins over change. If neither flag is set, no result is set here, so the caller gets
	 * Android's default canceled result.
	 */
	@Override
	public void finish() {
		if (isDeletedOrder){
			Intent intent = new Intent();
			intent.putExtra("order", order);
			setResult(Global.ReturnDeleteOrderCode, intent);
		}else if (isChangedOrder){
			Intent intent = new Intent();
			intent.putExtra("order", order);
			setResult(Global.ReturnChangeOrderCode, intent);
		}
		super.finish();
	}
}
