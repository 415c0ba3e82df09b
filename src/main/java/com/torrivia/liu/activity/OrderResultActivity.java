/*
 * Shows the result of paying for an order, filling a header and order summary from the Order and
 * the status string passed in the launching Intent. Depending on the status, the screen offers
 * either a view-order button, or change-order and pay-again actions. When the passed order has no
 * address or no flower lines, it asks the server for the full order detail and redraws the screen.
 * Below the summary it loads suggested wishes whose rows can be played through the shared player
 * engine from HomeFragment, sent, or toggled as favourites. The playlist is opened in onStart and
 * paused in onStop, and the click fields remember which row is active between taps.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.HomeBottomWishApdater;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.Order;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.listener.WishPlayerEngineListener;
import com.torrivia.liu.utils.Global;
import com.torrivia.liu.utils.PayUtil;
import com.torrivia.liu.view.NoScrollListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for the summary buttons, the adapter's per-row buttons and the list
 * rows themselves.
 */
public class OrderResultActivity extends BaseActivity implements View.OnClickListener, HomeBottomWishApdater.OnClickButtonListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.orderresultimg)
	private ImageView orderresultimg;
	@ViewInject(R.id.orderresultdesc)
	private TextView orderresultdesc;
	@ViewInject(R.id.orderresultrename)
	private TextView orderresultrename;
	@ViewInject(R.id.orderresultreph)
	private TextView orderresultreph;
	@ViewInject(R.id.orderresultread)
	private TextView orderresultread;
	@ViewInject(R.id.orderresultquestion)
	private TextView orderresultquestion;
	@ViewInject(R.id.orderresultwish)
	private TextView orderresultwish;

	@ViewInject(R.id.orderresultorid)
	private TextView orderresultorid;
	@ViewInject(R.id.orderresultordate)
	private TextView orderresultordate;
	@ViewInject(R.id.orderresultflim)
	private ImageView orderresultflim;
	@ViewInject(R.id.orderresultflnm)
	private TextView orderresultflnm;
	@ViewInject(R.id.orderresultcoltype)
	private TextView orderresultcoltype;
	@ViewInject(R.id.orderresultpirce)
	private TextView orderresultpirce;
	@ViewInject(R.id.orderresultcount)
	private TextView orderresultcount;
	@ViewInject(R.id.orderresultbuyam)
	private TextView orderresultbuyam;
	@ViewInject(R.id.orderresultchangeord)
	private TextView orderresultchangeord;
	@ViewInject(R.id.orderresultrepay)
	private TextView orderresultrepay;
	@ViewInject(R.id.orderresultrepayyout)
	private LinearLayout orderresultrepayyout;

	@ViewInject(R.id.orderresultwishlist)
	private NoScrollListView orderresultwishlist;

	/**
	 * Read with mode 1 in onCreate and read again with mode 0 whenever a favourite is toggled.
	 */
	private UserInfo userInfo;
	private HomeBottomWishApdater homeWishAdapter;
	private Order order;
	private Gson gson = new Gson();
	/**
	 * Only the exact value "9000" selects the paid layout; null or any other value shows the
	 * unpaid layout.
	 */
	private String status;
	/**
	 * Set by initData when the address or flower lines are missing, and checked once in onCreate
	 * right after initData.
	 */
	private boolean loaddetail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_result);
		ViewUtils.inject(this);
		userInfo = JamendoApplication.getInstance().getUserInfo(OrderResultActivity.this, 1);
		homeWishAdapter = new HomeBottomWishApdater(OrderResultActivity.this);
		homeWishAdapter.setOnClickButtonListener(this);
		orderresultwishlist.setAdapter(homeWishAdapter);
		orderresultwishlist.setOnItemClickListener(this);

		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");
		status = intent.getStringExtra("status");

		// initPlayerParams must run before getBottomWish, because the wish callback fills
		// playlist, trackList and album. initData must run before the loaddetail check, since
		// initData is what sets the flag.
		initPlayerParams();
		initData();
		getBottomWish();
		if (loaddetail) {
			loadDetail();
		}
		// AQuery calls the method named "finish" on this activity when the return button is
		// tapped.
		getAQuery().id(R.id.returnbtn).clicked(OrderResultActivity.this, "finish");
	}

	/**
	 * Does nothing when order is null. It runs again after the detail fetch and after a changed
	 * order comes back, so every text and listener is rewritten from the current order each time.
	 */
	private void initData() {
		if (order!=null) {
			String desc = "";
			// For example, status "9000" shows buy_ok and hides the pay-again row, and the button
			// reads view order. Status null or "6001" shows buy_no and the pay-again row, and the
			// button reads change order.
			if ("9000".equals(status)) {
				orderresultimg.setImageResource(R.drawable.buy_ok);
				desc = "付款成功, 付款金额为:" + order.am + "元";
				orderresultrepayyout.setVisibility(View.GONE);
				orderresultchangeord.setText("查看订单");
			} else {
				orderresultimg.setImageResource(R.drawable.buy_no);
				desc = "您有:" + order.am + "元未完成支付";
				orderresultrepayyout.setVisibility(View.VISIBLE);
				orderresultchangeord.setText("修改订单");
			}
			orderresultdesc.setText(desc);
			// A missing address leaves the previous address texts as they were and only flags the
			// detail fetch.
			if(order.ad!=null){
				orderresultrename.setText("收货人:" + order.ad.rn);
				orderresultreph.setText("电话:" + order.ad.rp);
				orderresultread.setText(order.ad.rd);
			}else {
				loaddetail = true;
			}

			orderresultorid.setText("订单号:" + order.oi);
			orderresultordate.setText(order.od);
			// Only the first flower line is shown, even when the order holds several.
			if(order.fl!=null&&!order.fl.isEmpty()){
				Order.OrderFlower orderFlower = order.fl.get(0);
				getAQuery().id(orderresultflim).image(orderFlower.li);// 鲜花照片
				orderresultflnm.setText(orderFlower.nm);
				orderresultcoltype.setText("鲜花样式：" + orderFlower.co);
				orderresultpirce.setText(orderFlower.pr);
			}else{
				loaddetail = true;
			}
			
			orderresultcount.setText("x " + order.ct);
			orderresultbuyam.setText("￥" + order.am);
			orderresultwish.setOnClickListener(this);
			orderresultchangeord.setOnClickListener(this);
			orderresultrepay.setOnClickListener(this);
		}
	}
	
	/**
	 * Posts the user id and order id. When rs is "1", the whole order is replaced and the screen
	 * redrawn. A null response, such as a failed request, is ignored without any message.
	 */
	private void loadDetail() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ui", userInfo.ui);
		params.put("oi", order.oi);
		getAQuery().ajax(Constant.URL.URL_ORDER_DETAIL, params, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if (json == null) {
							return;
						}
						try {
							String rs = json.getString("rs");
							if("1".equals(rs)){
								// The entire response, rs included, is parsed as an Order, so the
								// detail fields come at the top level of the response.
								order = gson.fromJson(json.toString(), Order.class);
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
	 * Fetches suggestions for this order. The user id is sent only when a user is known, while the
	 * order id is always sent.
	 */
	private void getBottomWish() {
		getAQuery().ajax(Constant.URL.URL_SUGGEST_WISH,
				new HashMap<String, Object>() {
					{
						if (userInfo != null) {
							put("ui", userInfo.ui);
						}
						put("oi",order.oi);
					}
				}, JSONObject.class, new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						if (json == null) {
							return;
						}
						HomeWishModel homeWishModel = gson.fromJson(json.toString(),
								HomeWishModel.class);
						// On success, the adapter and the playlist are rebuilt from the same list.
						// clickPlayButton passes a row position straight to skipTo, which relies
						// on the rows and this playlist being in the same order.
						if (homeWishModel.rs.equals("1")) {
							homeWishAdapter.setData(homeWishModel);
							homeWishAdapter.notifyDataSetChanged();
							WishListActivity.reLoadBeforeWish(homeWishModel.list, playlist, trackList, album, false);
						} else {
							// A failure is only logged, and the list keeps whatever it showed
							// before.
							System.out.println("HomePopularModelEEOER");
						}
					};
				});
	}

	/**
	 * Player state for the wish list. The playlist object is the one that startPlayer opens, and
	 * the click fields point at the row that is currently active.
	 */
	private Playlist playlist;
	private List<Track> trackList;
	private Album album;
	private RelativeLayout.LayoutParams progressbarParams;
	private ProgressBar progressbar;
	private Bitmap playBitMap;
	private Bitmap pauseBitMap;
	private ImageView clickMusicIcon;
	private LinearLayout clickButtonLayout;
	private View clickView;
	private TranslateAnimation wishButtonShowAction;
	private Drawable drawableFavorites;
	private Drawable drawableNotFavorites;

	private void initPlayerParams() {
		playlist = new Playlist();
		trackList = new ArrayList<Track>();
		album = HomeFragment.genAlbum();

		// A full-width bar 8 pixels high, pinned to the bottom of whichever row it is added to.
		progressbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 8);
		progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		playBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.music_pause_icon);
		progressbar = (ProgressBar) LayoutInflater.from(OrderResultActivity.this).inflate(R.layout.item_home_wish_progressbar, null);
		// Slides the row's button layout in from one parent width to the right over 300 ms.
		// Fill-after keeps it in its final place once the animation ends.
		wishButtonShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		wishButtonShowAction.setDuration(300);
		wishButtonShowAction.setFillAfter(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.orderresultwish: {
			Intent intent = new Intent(this, WishCategoryActivity.class);
			startActivity(intent);
		} break;
		// Started for a result, so that onActivityResult can take the edited order back.
		case R.id.orderresultchangeord: {
			Intent intent = new Intent(this, OrderDetailActivity.class);
			intent.putExtra("order", order);
			startActivityForResult(intent, Global.RequestChangeOrderCode);
		} break;
		case R.id.orderresultrepay: {
			// Pays with the order's on value and the first flower line's co, or with an empty
			// string when there are no flower lines.
			new PayUtil(this, order.on, order.fl == null || order.fl.isEmpty() ? "" : order.fl.get(0).co).pay(userInfo.ui, order);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Remembers the tapped wish and hands the row to the play logic.
		if (parent instanceof NoScrollListView) {
			wish = (Wish) parent.getItemAtPosition(position);
			clickPlayButton(position, view);
		}
	}

	private Wish wish;
	/**
	 * There are three cases. If clickMusicIcon is null, no row is active, so the buttons slide in
	 * and playback starts. A tap on the row matching the playlist's selected index toggles pause
	 * and play. A tap on any other row resets the previous row and skips to the new one.
	 */
	private void clickPlayButton(int position, View view) {
		HomeBottomWishApdater.ViewHolder holder = (HomeBottomWishApdater.ViewHolder) view.getTag();
		LinearLayout thisButtonLayout;
		ImageView thisMusicIcon;
		// For example, a first tap on row 2 calls skipTo(2). Tapping row 2 again while it plays
		// sets the pause icon and pauses. Tapping row 0 next hides row 2's buttons and calls
		// skipTo(0).
		if (clickMusicIcon == null) {
			//开始播放
			thisButtonLayout = holder.wish_item_button_layout;
			thisButtonLayout.startAnimation(wishButtonShowAction);
			// Only one progress bar exists, and it is moved into the tapped row.
			HomeFragment.addProgressbarYout(view, progressbar, progressbarParams);
			thisMusicIcon = holder.popular_music_play_icon;
			thisMusicIcon.setImageBitmap(playBitMap);
			HomeFragment.getPlayerEngine().skipTo(position);
		} else {
			if (position == HomeFragment.getPlayerEngine().getPlaylist().getSelectedIndex()) {
				thisMusicIcon = clickMusicIcon;
				thisButtonLayout = clickButtonLayout;
				//开始暂停/播放
				if (HomeFragment.getPlayerEngine().isPlaying()) {
					clickMusicIcon.setImageBitmap(pauseBitMap);
					HomeFragment.getPlayerEngine().pause();
				} else {
					clickMusicIcon.setImageBitmap(playBitMap);
					HomeFragment.getPlayerEngine().play();
				}
			} else {
				//关闭以前播放的,播放当前点击的音频
				clickButtonLayout.setVisibility(View.INVISIBLE);
				clickButtonLayout.clearAnimation();
				thisButtonLayout = holder.wish_item_button_layout;
				thisButtonLayout.startAnimation(wishButtonShowAction);
				HomeFragment.addProgressbarYout(view, progressbar, progressbarParams);
				// Clears the icon on the previously active row before the new row takes over.
				clickMusicIcon.setImageBitmap(null);
				thisMusicIcon = holder.popular_music_play_icon;
				thisMusicIcon.setImageBitmap(playBitMap);
				HomeFragment.getPlayerEngine().skipTo(position);
			}
		}
		// Recorded so that the next tap and stopPlayer can find the active row.
		clickMusicIcon = thisMusicIcon;
		clickView = view;
		clickButtonLayout = thisButtonLayout;
	}

	@Override
	public void onClickButton(View v, Wish wish) {
		if (v.getId() == R.id.wish_sendbutton) {
			Intent intent = new Intent(this, WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			startActivity(intent);
		} else if (v.getId() == R.id.wish_recsendbutton) {
			Intent intent = new Intent(this, WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			intent.putExtra("recwish", true);
			startActivity(intent);
		} else if (v.getId() == R.id.wish_addfavoritesbutton) {
			if ("true".equals(wish.it)) {
				favoritesWish(v, wish, "cancel");
			} else {
				favoritesWish(v, wish, "favorites");
			}
		}
	}

	/**
	 * Updates the view and wish.it at once, then confirms with the server. Nothing changes and
	 * nothing is sent when getUserInfo returns null.
	 */
	public void favoritesWish(final View view, final Wish wish, final String tp) {
		String url = Constant.URL.URL_ADD_FAVORITES;
		userInfo = JamendoApplication.getInstance().getUserInfo(OrderResultActivity.this, 0);
		if (userInfo!=null) {
			// Both drawables are loaded once, on first use. Their bounds are set because
			// setCompoundDrawables draws nothing without them.
			if (drawableFavorites == null) {	
				drawableFavorites = getResources().getDrawable(R.mipmap.wish_favorites_already);
				drawableFavorites.setBounds(0, 0, drawableFavorites.getMinimumWidth(), drawableFavorites.getMinimumHeight());
				drawableNotFavorites = getResources().getDrawable(R.mipmap.wish_favorites);
				drawableNotFavorites.setBounds(0, 0, drawableNotFavorites.getMinimumWidth(), drawableNotFavorites.getMinimumHeight());
			}
			// 点击以后先把视图变化，然后等网络请求返回结果进行判断，如果返回失败则回复视图
			if ("favorites".equals(tp)) {
				((TextView)view).setCompoundDrawables(drawableFavorites, null, null, null);
				((TextView)view).setText("已收藏");
				wish.it = "true";
			}else if ("cancel".equals(tp)) {
				((TextView)view).setCompoundDrawables(drawableNotFavorites, null, null, null);
				((TextView)view).setText("收藏");
				wish.it = "false";
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("ui", userInfo.ui);
			params.put("bi", wish.bi);
			params.put("tp", tp);
			getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject json, AjaxStatus status) {
					try {
						// Both "1" and "-1" count as success. Any other rs value, a missing rs or
						// a null response rolls the view and wish.it back to their previous state.
						String rs = json != null && json.has("rs") ? json.getString("rs") : null;
						if("1".equals(rs) || "-1".equals(rs)){
							if (tp.equals("cancel")) {
								showMsg("取消收藏成功");
							}else if (tp.equals("favorites")) {
								showMsg("收藏歌曲成功");
							}
						} else {
							if (tp.equals("cancel")) {
								((TextView)view).setCompoundDrawables(drawableFavorites, null, null, null);
								((TextView)view).setText("已收藏");
								wish.it = "true";
								showMsg("取消收藏失败");
							}else if (tp.equals("favorites")) {
								((TextView)view).setCompoundDrawables(drawableNotFavorites, null, null, null);
								((TextView)view).setText("收藏");
								wish.it = "false";
								showMsg("收藏歌曲失败");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs from onStart, so each return to the screen reopens this playlist and makes the shared
	 * progress bar follow playback.
	 */
	public void startPlayer() {
		JamendoApplication.getInstance().setPlayerEngineListener(new WishPlayerEngineListener(progressbar));
		JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
	}

	/**
	 * Runs from onStop. Clearing clickMusicIcon makes the next tap behave as a first tap and call
	 * skipTo.
	 */
	public void stopPlayer() {
		HomeFragment.removeProgressbarYout(progressbar);
		if (clickMusicIcon!=null) {
			clickButtonLayout.setVisibility(View.INVISIBLE);
			clickButtonLayout.clearAnimation();
			clickMusicIcon.setImageBitmap(null);
			HomeFragment.getPlayerEngine().pause();
			clickMusicIcon = null;
			clickButtonLayout = null;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		startPlayer();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		stopPlayer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on the change-order request with the matching result code. A null returned
		// order keeps the current one.
		if (requestCode==Global.RequestChangeOrderCode&&resultCode==Global.ReturnChangeOrderCode) {
			Order returnOrder = (Order) data.getSerializableExtra("order");
			if(returnOrder!=null){
				this.order = returnOrder;
				initData();
			}
		}
	}
}
