/*
 * Shows the outcome of sending a wish and then suggests flowers to send. The result code, wish id
 * and receiver list come from the launching intent. The receiver list is loaded into the adapter
 * before the status text is built, because the success message counts its rows. The suggested
 * flowers are then fetched in the background and fill the grid only when the reply succeeds.
 * Leaving the screen, by the return button or by finishing, always goes back to the home screen.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.FlowerPageApdater;
import com.torrivia.liu.adapter.WishReceiverApdater;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.WishReceiverModel;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.view.NoScrollGridView;
import com.torrivia.liu.view.NoScrollListView;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发送结果
 */
public class WishSendResultActivity extends BaseActivity implements
		FlowerPageApdater.OnItemClickListener {

	/**
	 * Non-scrolling list of the receivers the wish went to. It is filled once from the intent
	 * extra and never edited here.
	 */
	private NoScrollListView sendresultselectphone;
	// 接收人列表
	private WishReceiverApdater wishReceiverApdater;
	// 送花列表
	private NoScrollGridView sendresultflowerlist;
	// 列表适配器
	private FlowerPageApdater flowerListApdater;

	private UserInfo userInfo;
	/**
	 * Raw result code from the sending screen, such as "1" for success or a negative failure code;
	 * it may be null if the extra is absent.
	 */
	private String sendResult;
	/**
	 * Wish id returned by the send request; passed to the suggestion request as "wi".
	 */
	private String wishId;
	private Gson gson = new Gson();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_send_result);

		// Must run before getFlowers, which adds "ui" only when this is non-null; the 1 is passed
		// through unexplained.
		userInfo = JamendoApplication.getInstance().getUserInfo(this, 1);
		wishReceiverApdater = new WishReceiverApdater();

		Intent intent = getIntent();
		sendResult = intent.getStringExtra("sendrs");
		wishId = intent.getStringExtra("sendwi");
		wishReceiverApdater.setData((WishReceiverModel) intent
				.getSerializableExtra("wishReceiverModel"));

		sendresultselectphone = (NoScrollListView) findViewById(R.id.sendresultselectphone);
		sendresultflowerlist = (NoScrollGridView) findViewById(R.id.sendresultflowerlist);

		sendresultselectphone.setAdapter(wishReceiverApdater);

		// Second argument is half the screen width after subtracting 15, using integer division: a
		// width of 720 gives 705/2 = 352.
		flowerListApdater = new FlowerPageApdater(this,
				(HomeFragment.screenWidth - 15) / 2);
		sendresultflowerlist.setAdapter(flowerListApdater);

		flowerListApdater.setOnItemClickListener(this);

		// The return button calls the overridden finish by name, so it also routes back to the
		// home screen.
		aQuery.id(R.id.returnbtn).clicked(this, "finish");

		// 初始化送出信息
		initSendStatus();

		// 获取送花列表信息
		getFlowers();
	}

	/**
	 * 初始化状态信息
	 */
	private void initSendStatus() {
		// Only "1" counts as success. Any code not listed, including null, keeps the empty text
		// and the failure image.
		boolean isOk = false;
		String sendresultdesc = "";
		if ("1".equals(sendResult)) {
			isOk = true;
			// The count is the number of receiver rows the adapter holds. For three receivers the
			// text reads with 3.
			sendresultdesc = "您已成功送出 "
					+ wishReceiverApdater.getCount()
					+ " 个祝福";
		} else if ("0".equals(sendResult)) {
			sendresultdesc = "发送失败, 您还没有登陆";
		} else if ("-1".equals(sendResult)) {
			sendresultdesc = "发送失败, 您的账号已被冻结";
		} else if ("-2".equals(sendResult)) {
			sendresultdesc = "发送失败, 没有找到歌曲";
		} else if ("-3".equals(sendResult)) {
			sendresultdesc = "发送失败, 没有选择祝福接收人";
		} else if ("-4".equals(sendResult)) {
			sendresultdesc = "发送失败, 您的账号余额不足";
		} else if ("-5".equals(sendResult)) {
			sendresultdesc = "发送失败, 连接通信服务器失败";
		} else if ("500".equals(sendResult)) {
			sendresultdesc = "发送失败, 服务器发生异常";
		}

		if (isOk) {
			aQuery.id(R.id.sendresultimg).image(R.drawable.buy_ok);
		} else {
			aQuery.id(R.id.sendresultimg).image(R.drawable.buy_no);
		}
		aQuery.id(R.id.sendresultdesc).text(sendresultdesc);
	}

	/**
	 * 获取鲜花列表
	 */
	private void getFlowers() {
		HashMap<String, Object> keys = new HashMap<String, Object>();
		if (userInfo != null) {
			keys.put("ui", userInfo.ui);
		}
		keys.put("wi", wishId);
		String url = Constant.URL.URL_SUGGEST_FLOWER;

		// The callback runs after onCreate returns, so the grid stays empty until a reply arrives.
		getAQuery().ajax(url, keys, JSONObject.class, new AjaxCallback<JSONObject>() {
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// 请求失败时没有数据
				if (json == null) {
					return;
				}
				FlowerListModel flowerListModel = gson.fromJson(json.toString(),
						FlowerListModel.class);
				// Any other rs value leaves the grid empty with no message to the user.
				if (flowerListModel.rs.equals("1")) {
					flowerListApdater.setData(flowerListModel);
					flowerListApdater.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 送花项的单击事件，在此打开送花详情界面
	 */
	public void onItemClick(View view, Flower flower) {
		// The tapped flower travels as an extra, so it must be serializable or parcelable for
		// putExtra to accept it.
		Intent intent = new Intent(this, FlowerDetailActivity.class);
		intent.putExtra("flower", flower);
		startActivity(intent);
	}

	public void finish() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes every activity above an existing HomeActivity in the task, including
		// the send screens that led here.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// Without the super call this screen would stay open beneath the cleared stack.
		super.finish();
	}

}
