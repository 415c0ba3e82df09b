/*
 * Lets the user either place a new flower order or edit an existing one, then submits it to the
 * server and, for a new order, starts payment. onCreate reads the flower, colour type, count and
 * optional order from the launching intent. initData then fills the screen and the shared
 * PostOrderParam from whichever source applies; loadDetail refetches the order and reruns initData
 * when asked. The receiver address and card text come back through onActivityResult into
 * postParam, and the count buttons update postParam.ct and the shown total. submitOrder posts
 * postParam, and the isPay flag, set by whichever button triggered it, decides whether the
 * returned order goes to PayUtil or back to the caller.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.PostOrderParam;
import com.torrivia.liu.domain.Receiveraddress;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.Global;
import com.torrivia.liu.utils.MyUtil;
import com.torrivia.liu.utils.PayUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Flower and colour type come only from the intent and describe a new order; the price
     * recomputations in onClick check them for null before use.
     */
    private Flower flower;
    private Flower.ColorType colorType;
    private UserInfo userInfo;
    /**
     * Quantity for a new order; it defaults to 1 when the intent has no "buycount" extra.
     */
    private int buycount;
    /**
     * A non-null order switches initData into edit mode; a successful submit or detail load
     * replaces it with the server's copy.
     */
    private Order order;
    private boolean loaddetail;
    /**
     * Single request object built in onCreate; initData, the result handlers and the count buttons
     * all write into it, and submitOrder sends it.
     */
    private PostOrderParam postParam;
    @ViewInject(R.id.orderdetailtitle)private TextView orderdetailtitle;

    @ViewInject(R.id.orderdetailflowerim)private ImageView orderdetailflowerim;//订单鲜花图片
    @ViewInject(R.id.orderdetailflowernm)private TextView orderdetailflowernm;//订单鲜花名称
    @ViewInject(R.id.orderdetailflowerco)private TextView orderdetailflowerco;//订单鲜花颜色
    @ViewInject(R.id.orderdetailflowerpr)private TextView orderdetailflowerpr;//订单鲜花价格
    @ViewInject(R.id.orderdetailcountshow)private TextView orderdetailcountshow;//订单鲜花数量
    @ViewInject(R.id.orderdetailreceivenm)private TextView orderdetailreceivenm;//订单接收人姓名
    @ViewInject(R.id.orderdetailreceiveph)private TextView orderdetailreceiveph;//订单接收人电话
    @ViewInject(R.id.orderdetailreceivead)private TextView orderdetailreceivead;//订单接收人地址
    @ViewInject(R.id.orderdetailbuycount)private TextView orderdetailbuycount;//订单购买数量
    @ViewInject(R.id.orderdetailbuyst)private TextView orderdetailbuyst;//订单配送时间
    @ViewInject(R.id.orderdetailbuywc)private TextView orderdetailbuywc;//订单代写贺卡内容
    @ViewInject(R.id.orderdetailbuyrk)private EditText orderdetailbuyrk;//订单备注
    @ViewInject(R.id.orderdetailbuyam)private TextView orderdetailbuyam;//订单金额
    @ViewInject(R.id.orderdetailsub)private ImageView orderdetailsub;
    @ViewInject(R.id.orderdetailadd)private ImageView orderdetailadd;
    @ViewInject(R.id.orderdetailsave)private TextView orderdetailsave;
    @ViewInject(R.id.orderdetailbuyyout)private RelativeLayout orderdetailbuyyout;

    /**
     * Set just before submitOrder by the buy button (true) or the save button (false), and read in
     * the response callback to choose between paying and returning.
     */
    private boolean isPay=false;

    private Gson gson = new Gson();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.order_detail);
        ViewUtils.inject(this);

        // Without a user the rest of setup is skipped, so postParam stays unset and no data is
        // bound.
        userInfo = JamendoApplication.getInstance().getUserInfo(this,0);
        if(userInfo == null){
            return;
        }

        getAQuery().id(R.id.returnbtn).clicked(this, "finish");

        // Must exist before initData and before any click or result handler writes into it.
        postParam = new PostOrderParam();

        Intent intent = getIntent();
        colorType = (Flower.ColorType) intent.getSerializableExtra("colortype");
        flower = (Flower) intent.getSerializableExtra("flower");

        buycount = intent.getIntExtra("buycount",1);
        order = (Order) intent.getSerializableExtra("order");
        loaddetail = intent.getBooleanExtra("loaddetail",false);

        // Binds the order passed in the intent right away; when loaddetail is set, loadDetail
        // later rebinds from the server's fuller copy.
        initData();

        if(loaddetail) {
           loadDetail();
        }
    }

    /**
     * Opens the address picker with the currently chosen address id; the picked address arrives in
     * onActivityResult under RequestSelectReceiverCode.
     */
    @OnClick(R.id.orderdetailreceiverlayout)
    public void onToReceiver(View view){
            Intent intent = new Intent(this,SelectReceiverAddrListActivity.class);
            intent.putExtra("ai",postParam.ai);
            startActivityForResult(intent, com.torrivia.liu.utils.Global.RequestSelectReceiverCode);
    }

    /**
     * Passes the current card signer and text so they can be edited; the result comes back under
     * RequestAddWishContentCode.
     */
    @OnClick(R.id.orderdetailwishcontentlayout)
    public void onToWishContent(View view){
        Intent intent = new Intent(this,AddWishContentActivity.class);
        intent.putExtra("name",postParam.wn);
        intent.putExtra("content",postParam.wc);
        startActivityForResult(intent, Global.RequestAddWishContentCode);
    }

    @OnClick(R.id.orderdetailbuybtn)
    public void clickOrderDetailBuyBtn(View view){
        isPay=true;
        submitOrder();
    }

    /**
     * The address id is the one precondition: both null and empty are rejected before any request.
     * The remark is read from the EditText at submit time, so typing into it needs no listener.
     */
    private void submitOrder(){
        if(postParam.ai==null){
            showMsg("请先选择收货人地址");
            return;
        }
        if("".equals(postParam.ai)){
            showMsg("请先选择收货人地址");
            return;
        }

        postParam.rm =  orderdetailbuyrk.getText().toString();
        postParam.sd =  "2015-10-28 08:00-13:00";

        // The bean's fields become the POST parameters, so every value set on postParam so far is
        // sent.
        Map params = MyUtil.transBean2Map(postParam);
        getAQuery().ajax(Constant.URL.URL_ORDER_SUBMIT, params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A null JSON object means the request itself failed, as opposed to the server
                // reporting an error code.
                if (json == null) {
                    showMsg("连接服务器失败，请检查网络");
                    return;
                }
                try {
                    String rs= json.getString("rs");

                    // On "1" the whole response body is parsed as an Order, and that object is
                    // what is paid for or handed back to the caller.
                    if(rs.equals("1")){
                        order = gson.fromJson(json.toString(), Order.class);

                        // The buy layout is hidden in edit mode, so this branch is reached from
                        // the new-order screen, where flower and colorType come from the intent.
                        if(isPay) {
                            PayUtil payUtil = new PayUtil(OrderDetailActivity.this, flower.nm, colorType.name);
                            payUtil.pay(userInfo.ui, order);
                        }else {
                            saveOkReturn();
                        }
                    }else{
                        // Each known error code gets its own toast: -4 and -5 concern modifying an
                        // existing order, and any other code shows nothing.
                        if("0".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单提交失败",Toast.LENGTH_SHORT).show();
                        }else if ("500".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单提交失败，接口异常",Toast.LENGTH_SHORT).show();
                        }else if ("-1".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单提交失败，用户不存在",Toast.LENGTH_SHORT).show();
                        }else if ("-2".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单提交失败，鲜花不存在",Toast.LENGTH_SHORT).show();
                        }else if ("-3".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单提交失败，收货人地址ID不存在",Toast.LENGTH_SHORT).show();
                        }else if ("-4".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单修改失败，订单不存在",Toast.LENGTH_SHORT).show();
                        }else if ("-5".equals(rs)){
                            Toast.makeText(OrderDetailActivity.this,"订单修改失败，订单不允许修改",Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Requires order to be non-null, since its oi is sent. On success it re-parses the order and
     * calls initData again, which rewrites postParam and the views from the fresh data. A network
     * failure is silent.
     */
    private void loadDetail(){
        Map params = new HashMap();
        params.put("ui", userInfo.ui);
        params.put("oi",order.oi);
        getAQuery().ajax(Constant.URL.URL_ORDER_DETAIL, params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    return;
                }
                try {
                    String rs= json.getString("rs");
                    if("1".equals(rs)){
                        order = gson.fromJson(json.toString(),Order.class);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fields are updated only when the child returns its specific result code; a cancelled
        // child leaves postParam unchanged.
        if (requestCode == Global.RequestAddWishContentCode) {
            if (resultCode == Global.ReturnAddWishContentCode) {//代写贺卡
                String name = data.getStringExtra("name");
                String content = data.getStringExtra("content");

                postParam.wn = name;
                postParam.wc = content;

                orderdetailbuywc.setText(postParam.wc);
            }
        }else if(requestCode == com.torrivia.liu.utils.Global.RequestSelectReceiverCode){
            if(resultCode == com.torrivia.liu.utils.Global.ReturnSelectReceiverCode){
                Receiveraddress receiveraddress = (Receiveraddress)data.getSerializableExtra("receiveraddress");

                // This id is what submitOrder checks, so choosing an address is what unlocks
                // submission.
                postParam.ai = receiveraddress.ai;

                orderdetailreceivenm.setText("收货人:"+receiveraddress.rn);
                orderdetailreceiveph.setText(receiveraddress.rp);
                orderdetailreceivead.setText(receiveraddress.rd);
            }
        }
    }

    /**
     * Two branches. With no order, values come from the intent and the total is computed locally.
     * With an order, every field comes from it and the screen turns into an edit form.
     */
    private void initData() {
        if(order==null){
            postParam.ui =  userInfo.ui;
            postParam.fd = flower.fd;
            postParam.ct = buycount;
            postParam.co = colorType.name;

            getAQuery().id(orderdetailflowerim).image(colorType.img);
            orderdetailflowernm.setText(flower.nm);
            orderdetailflowerco.setText(colorType.name);
            orderdetailflowerpr.setText(colorType.price);

            orderdetailbuycount.setText("" + buycount);
            orderdetailcountshow.setText("x " + buycount);

            // The total is the unit price times the quantity plus flower.sm. For example, price
            // "100", count 2 and sm 10 give 210. A price string that is not an integer throws
            // NumberFormatException.
            orderdetailbuyam.setText("" + (Integer.parseInt(colorType.price) * buycount + flower.sm));
        }else{
            // Only the first flower of the order is shown and submitted; an empty list throws
            // here.
            Order.OrderFlower orderFlower = order.fl.get(0);

            postParam.oi = order.oi;
            postParam.ui =  userInfo.ui;
            postParam.ct = order.ct;

            if(orderFlower!=null){
                postParam.fd = orderFlower.fd;
                postParam.co = orderFlower.co;
            }

            postParam.rm = order.rm;
            postParam.sd = order.sd;
            postParam.sp = order.sp;

            if(order.hk!=null){
                postParam.wc = order.hk.wc;
                postParam.wn = order.hk.wn;
            }

            if(order.ad!=null){
                postParam.ai = order.ad.ai;

                orderdetailreceivenm.setText("收货人:" +order.ad.rn);
                orderdetailreceiveph.setText("电话:"+order.ad.rp);
                orderdetailreceivead.setText(order.ad.rd);
            }

            // Edit mode shows the save button and hides the buy layout, so changes can only be
            // saved, not paid for, from here.
            orderdetailtitle.setText("修改订单");

            getAQuery().id(orderdetailflowerim).image(orderFlower.li);
            orderdetailflowernm.setText(orderFlower.nm);
            orderdetailcountshow.setText("x " + order.ct);
            orderdetailflowerco.setText("鲜花样式：" + orderFlower.co);
            orderdetailflowerpr.setText(orderFlower.pr);

            orderdetailbuycount.setText("" + order.ct);
            orderdetailbuyst.setText(order.sd);
            orderdetailbuywc.setText(postParam.wc);
            orderdetailbuyrk.setText(order.rm);
            // The amount is shown as the server sent it and is not recomputed when the count
            // changes.
            orderdetailbuyam.setText("￥" + order.am);

            orderdetailsave.setVisibility(View.VISIBLE);
            orderdetailbuyyout.setVisibility(View.GONE);
        }

        // The listeners are attached after both branches, so they apply in either mode; a second
        // initData call just sets the same listener again.
        orderdetailsub.setOnClickListener(this);
        orderdetailadd.setOnClickListener(this);
        orderdetailsave.setOnClickListener(this);

    }


    /**
     * The changed order is returned only when one exists; after a successful save it has just been
     * set from the response.
     */
    public void saveOkReturn(){
        if(order!=null){
            Intent intent = new Intent();
            intent.putExtra("order", order);
            this.setResult(Global.ReturnChangeOrderCode,intent);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.orderdetailsub){
            String strCount = orderdetailbuycount.getText().toString();

            // The displayed count is the source of truth, so both buttons parse the TextView
            // rather than buycount.
            int count = Integer.parseInt(strCount);

            // The quantity never drops below 1.
            if(count!=1) {
                count--;
                orderdetailbuycount.setText("" + count);
                orderdetailcountshow.setText("x " + count);

                buycount = count;
                postParam.ct = buycount;

                // Recomputed only when the intent supplied flower and colour type; in edit mode
                // the shown total keeps the server amount.
                if(colorType!=null && flower!=null)
                orderdetailbuyam.setText("" + (Integer.parseInt(colorType.price) * buycount + flower.sm));
            }

        }else if(view.getId()==R.id.orderdetailadd){
            String strCount = orderdetailbuycount.getText().toString();

            int count = Integer.parseInt(strCount);

            // The quantity is capped at 999.
            if(count<999) {
                count++;
                orderdetailbuycount.setText("" + count);
                orderdetailcountshow.setText("x " + count);
                buycount = count;
                postParam.ct = buycount;

                if(colorType!=null && flower!=null)
                orderdetailbuyam.setText("" + (Integer.parseInt(colorType.price) * buycount + flower.sm));
            }
        }else if(view.getId()==R.id.orderdetailsave){
            // The save button is made visible only in edit mode, so this submits a modification
            // and returns the result instead of paying.
            isPay=false;
            submitOrder();
        }
    }
}
