/*
 * Shows one flower product. The activity starts from a Flower passed in the launching intent and
 * shows its name, price and list image at once. It then posts the flower's fd, plus the user's ui
 * when one is logged in, to the detail endpoint; on a reply it replaces the Flower and fills
 * prices, flags, the HTML description, the image pager and the comments. Scroll and drag callbacks
 * from the custom scroll views all drive one title-bar alpha kept in currentAlpha. A bottom popup
 * picks a color type and count, and the TextView held in selectColorType gates the path to
 * OrderDetailActivity.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.HomeTopAdapter;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerComment;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.view.FlowLayout;
import com.torrivia.liu.view.FlowerDetailScrollView;
import com.torrivia.liu.view.ScrollViewContainer;
import com.torrivia.liu.view.WVJBWebViewClient;
import com.torrivia.liu.view.imageshower.ImageShowerActivity;
import com.torrivia.liu.view.imageshower.ViewPagerImagesActivity;
import com.teleca.jamendo.JamendoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerDetailActivity extends BaseActivity implements
		PopupWindow.OnDismissListener, FlowerDetailScrollView.ScrollViewListener,
		ScrollViewContainer.MoveViewListener,
		ScrollViewContainer.ActionUpListener, View.OnClickListener {

	/**
	 * Starts as the intent's copy and is replaced whole by the parsed detail reply, so fields read
	 * before the reply arrives come from the list data.
	 */
	private Flower flower;
	private TextView detailflowername;
	private ViewPager flowerdetailtoppager;
	private LinearLayout flowerdetailindicator;
	private Gson gson = new Gson();
	private LinearLayout detailcommentlayout;
	private View colortypepopup;

	private RelativeLayout detailtopimglayout;
	private TextView detailcommentnohas;
	private WebView detailcontent;
	private TextView detailcolortype;
	private WVJBWebViewClient webViewClient;

	private ImageView selectcolotypeimg, selectcolotypeclose,
			selectcolortypesub, selectcolortypeadd;
	private TextView selectcolotypename,
			selectcolotypeprice, selectcolotypecolor, selectcolortypecount,
			selectcolotypebuy;

	private FlowerDetailScrollView flowerdetail1scroll;
	private RelativeLayout flowerdetailtitle;
	private ScrollViewContainer flowerdetailcontainer;
	private TextView flowerdetailbuy;

	private PopupWindow popupWindow;
	private ImageView flowerdetailreturn, flower_collect;
	private Drawable flowerdetailtitleBack;
	private TextView detailflowerwishtarget, detailflowerprice,
			detailfloweroldprice, detailnoexpress, detailflowerisnew,
			detailexpressprice, detailsalecount, detailsaleaddr;
	private TextView detailflowerscene, detailflowermaterial,
			detailflowercount, detailflowerholiday, detailflowernorms,
			detailflowerassist;
	private Drawable hotdrawable;
	private RelativeLayout flowerdetailbuyyout;
	private LinearLayout.LayoutParams commentImgParams;
	/**
	 * Pager pages; kept index-aligned with imageaddress so a tapped page's position also indexes
	 * its URL list.
	 */
	private ArrayList<ImageView> images;
	private UserInfo userInfo;
	private ArrayList<String> imageaddress;
	/**
	 * Mirrors the favorite icon: 1 after the detail reply reports it or the handler gets message
	 * 1, 0 after message 0; passed to collectTheInfo as the current state.
	 */
	private int isCollect = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData must run before setTitleAlpha, which reads the title background and button
		// views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_detail);
		userInfo = JamendoApplication.getInstance().getUserInfo(this, 1);
		flower = (Flower) getIntent().getSerializableExtra("flower");
		initData();
		// Both lists must exist before getDetailImgFirst adds the first page to them.
		images = new ArrayList<ImageView>();
		imageaddress = new ArrayList<String>();
		setTitleAlpha(currentAlpha);

		// The top image area takes half the screen height, e.g. 960 px on a 1920 px screen.
		int heigth = (int) (HomeFragment.screenHeight * 0.5);
		detailtopimglayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, heigth));
		// Four comment thumbnails per row: with a 1080 px screen each is (1080-180)/4 = 225 px
		// square, plus the 30 px right margin.
		int commentImgWidth = (HomeFragment.screenWidth - 180) / 4;
		commentImgParams = new LinearLayout.LayoutParams(commentImgWidth,
				commentImgWidth);
		commentImgParams.rightMargin = 30;

		getDetailImgFirst();
		loadDetailInfo();
		// aQuery binds these clicks by method name, so buildCollectData and finish must stay
		// public with these exact names.
		aQuery.id(R.id.flower_collect_yout).clicked(this, "buildCollectData");
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
	}
	
	public void buildCollectData(){
		// The handler receives the outcome as message 0 or 1 and updates the icon and isCollect.
		collectTheInfo(aQuery, isCollect, flower.fd, handler);
	}

	private void initData() {

		detailflowername = (TextView) findViewById(R.id.detailflowername);
		flowerdetailtoppager = (ViewPager) findViewById(R.id.flowerdetailtoppager);
		flowerdetailindicator = (LinearLayout) findViewById(R.id.flowerdetailindicator);
		detailcommentlayout = (LinearLayout) findViewById(R.id.detailcommentlayout);
		detailtopimglayout = (RelativeLayout) findViewById(R.id.detailtopimglayout);
		detailcommentnohas = (TextView) findViewById(R.id.detailcommentnohas);
		detailcontent = (WebView) findViewById(R.id.detailcontent);
		detailcolortype = (TextView) findViewById(R.id.detailcolortype);
		flowerdetail1scroll = (FlowerDetailScrollView) findViewById(R.id.flowerdetail1scroll);
		flowerdetailtitle = (RelativeLayout) findViewById(R.id.flowerdetailtitle);
		flowerdetailcontainer = (ScrollViewContainer) findViewById(R.id.flowerdetailcontainer);
		flowerdetailbuy = (TextView) findViewById(R.id.flowerdetailbuy);
		flowerdetailreturn = (ImageView) findViewById(R.id.flowerdetailreturn);
		flower_collect = (ImageView) findViewById(R.id.flower_collect);
		detailflowerwishtarget = (TextView) findViewById(R.id.detailflowerwishtarget);
		detailflowerprice = (TextView) findViewById(R.id.detailflowerprice);
		detailfloweroldprice = (TextView) findViewById(R.id.detailfloweroldprice);
		detailnoexpress = (TextView) findViewById(R.id.detailnoexpress);
		detailflowerisnew = (TextView) findViewById(R.id.detailflowerisnew);
		detailexpressprice = (TextView) findViewById(R.id.detailexpressprice);
		detailsalecount = (TextView) findViewById(R.id.detailsalecount);
		detailsaleaddr = (TextView) findViewById(R.id.detailsaleaddr);
		flowerdetailbuyyout = (RelativeLayout) findViewById(R.id.flowerdetailbuyyout);

		detailflowerscene = (TextView) findViewById(R.id.detailflowerscene);
		detailflowermaterial = (TextView) findViewById(R.id.detailflowermaterial);
		detailflowercount = (TextView) findViewById(R.id.detailflowercount);
		detailflowerholiday = (TextView) findViewById(R.id.detailflowerholiday);
		detailflowernorms = (TextView) findViewById(R.id.detailflowernorms);
		detailflowerassist = (TextView) findViewById(R.id.detailflowerassist);
		detailcontent.getSettings().setJavaScriptEnabled(true);
		detailcontent.setWebChromeClient(new WebChromeClient());
		// The bridge client injects a script after each page load and opens tapped images; see
		// MyWebViewClient.
		this.webViewClient = new MyWebViewClient(detailcontent);
		webViewClient.enableLogging();
		detailcontent.setWebViewClient(webViewClient);

		// Kept so setTitleAlpha can fade the title bar's own background drawable without replacing
		// it.
		flowerdetailtitleBack = flowerdetailtitle.getBackground();

		flowerdetailcontainer.setMoveViewListener(this);
		flowerdetailcontainer.setActionUpListener(this);
		flowerdetail1scroll.setScrollViewListener(this);
		// Both the "no comments" text and the comment list open CommentListActivity through the
		// same case in onClick.
		detailcommentnohas.setOnClickListener(this);
		detailcommentlayout.setOnClickListener(this);
		detailcolortype.setOnClickListener(this);
		flowerdetailbuy.setOnClickListener(this);

		detailflowername.setText(flower.nm);
		detailflowerprice.setText(flower.pr);
	}

	/**
	 * Fills the static labels from the reply's Flower; it runs only from the detail callback.
	 */
	private void loadMainData() {

		hotdrawable = getResources().getDrawable(R.drawable.flower_detail_ishot);
		// 这一步必须要做,否则不会显示.
		hotdrawable.setBounds(0, 0, hotdrawable.getMinimumWidth(),hotdrawable.getMinimumHeight());
		

		detailflowerwishtarget.setText(flower.wt);
		detailfloweroldprice.setText("原价:￥" + flower.op);
		detailfloweroldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		
		// Flag fields are string-compared to "true"; null or any other text takes the off branch,
		// so a missing ih means no hot icon.
		if (!"true".equals(flower.ih)) {
			detailflowername.setCompoundDrawables(null, null, null, null);
		} else {
			detailflowername.setCompoundDrawables(null, null, hotdrawable, null);
		}
		// ie "true" means free shipping: the no-express badge shows and the fee reads 0.00;
		// otherwise the fee text comes from sm.
		if (!"true".equals(flower.ie)) {
			detailnoexpress.setVisibility(View.GONE);
			detailexpressprice.setText("运费:" + flower.sm);
		} else {
			detailnoexpress.setVisibility(View.VISIBLE);
			detailexpressprice.setText("运费:" + 0 + ".00");
		}
		if (!"true".equals(flower.iw)) {
			detailflowerisnew.setVisibility(View.GONE);
		} else {
			detailflowerisnew.setVisibility(View.VISIBLE);
		}
		// Only switches the icon on; a reply without it leaves whatever state isCollect already
		// holds.
		if ("true".equals(flower.it)) {

			isCollect = 1;
			aQuery.id(flower_collect).image(R.mipmap.flower_favorites_sel);
			
		}
 
		detailsalecount.setText("销量:" + flower.st);
		detailsaleaddr.setText(flower.ar);

		detailflowerscene.setText(flower.sc);
		detailflowermaterial.setText(flower.mt);
		detailflowercount.setText(flower.fc);
		detailflowerholiday.setText(flower.hd);
		detailflowernorms.setText(flower.ns);
		detailflowerassist.setText(flower.ass);
	}

	/**
	 * Created on the main thread, so icon updates posted by collectTheInfo run on the UI thread;
	 * what values other than 0 and 1 would mean is not handled.
	 */
	private Handler handler = new Handler(){
		  
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isCollect = 0;
				aQuery.id(flower_collect).image(R.mipmap.flower_favorites);
				break;
			case 1:
				isCollect = 1;
				aQuery.id(flower_collect).image(R.mipmap.flower_favorites_sel);
				break;
			
			}
		}
	};
	
	/**
	 * Fetches the full record. ui is sent only when a user was found in onCreate, so anonymous
	 * requests carry just fd.
	 */
	private void loadDetailInfo() {
		String url = Constant.URL.URL_DOMAIN_FLOWERDETAIL;
		Map<String, String> params = new HashMap<>();
		if (userInfo != null) {
			params.put("ui", userInfo.ui);
		}
		params.put("fd", flower.fd);
		getAQuery().ajax(url, params, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						// no response body when the request fails
						if (json == null) {
							return;
						}

						// The order below matters: later steps read fields such as ip, dt and cm
						// from this new Flower.
						flower = gson.fromJson(json.toString(), Flower.class);
						loadMainData();
						loadWebHtml();
						getDetailImgList();
						loadComment();
					}
				});
	}

	private void loadWebHtml() {
		String detailText = flower.dt;
		// A null base URL means relative links inside dt have nothing to resolve against.
		detailcontent.loadDataWithBaseURL(null, detailText, "text/html", "utf-8", null);
	}

	/**
	 * Adds one inflated row per comment to detailcommentlayout; nothing is cleared first, so it
	 * relies on being called once per screen.
	 */
	private void loadComment() {
		if (flower.cm != null && !flower.cm.isEmpty()) {
			for (int i = 0; i < flower.cm.size(); i++) {
				FlowerComment flowerComment = flower.cm.get(i);
				LinearLayout commentlistitem = (LinearLayout) View.inflate(
						this, R.layout.comment_list_item, null);
				commentlistitem
						.setBackgroundResource(R.drawable.linearlayout_flower_comment);

				ImageView view = (ImageView) commentlistitem
						.findViewById(R.id.commentuserheadimg);
				TextView commentusername = (TextView) commentlistitem
						.findViewById(R.id.commentusername);
				TextView commentcontent = (TextView) commentlistitem
						.findViewById(R.id.commentcontent);
				TextView commentcolortype = (TextView) commentlistitem
						.findViewById(R.id.commentcolortype);
				TextView commentcolortime = (TextView) commentlistitem
						.findViewById(R.id.commentcolortime);
				commentusername.setText(flowerComment.un);
				commentcontent.setText(flowerComment.ct);
				commentcolortype.setText("鲜花样式:" + flowerComment.co);
				commentcolortime.setText(flowerComment.at);
				detailcommentlayout.addView(commentlistitem);

				LinearLayout commentimgyout = (LinearLayout) commentlistitem
						.findViewById(R.id.commentimgyout);
				// The im field holds one URL or several joined by ";"; an empty or null value
				// leaves the image row hidden.
				if (flowerComment.im != null
						&& !"".equals(flowerComment.im)) {
					commentimgyout.setVisibility(View.VISIBLE);
					// E.g. "a.jpg;b.jpg" yields two thumbnails, each listener holding the full
					// two-item list and its index 0 or 1 so the viewer opens on the tapped one.
					if (flowerComment.im.indexOf(";") >= 0) {
						String[] imageUrls = flowerComment.im.split(";");
						ArrayList<String> commentImgs = new ArrayList<String>();
						Collections.addAll(commentImgs, imageUrls);
						for (int j = 0; j < imageUrls.length; j++) {
							ImageView imageView = new ImageView(
									commentimgyout.getContext());
							imageView.setLayoutParams(commentImgParams);
							imageView
									.setScaleType(ImageView.ScaleType.FIT_XY);
							imageView.setOnClickListener(new OnClickCommentImgListener(commentImgs, j));
							getAQuery().id(imageView).image(imageUrls[j]);
							commentimgyout.addView(imageView);
						}
					} else {
						ArrayList<String> commentImgs = new ArrayList<String>();
						commentImgs.add(flowerComment.im);
						ImageView imageView = new ImageView(
								commentimgyout.getContext());
						imageView.setLayoutParams(commentImgParams);
						imageView
								.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setOnClickListener(new OnClickCommentImgListener(commentImgs, 0));
						getAQuery().id(imageView).image(flowerComment.im);
						commentimgyout.addView(imageView);
					}
				}
			}
		}
	}

	/**
	 * Title alpha from the last scroll position, 0 (clear) to 255 (opaque); drag and release
	 * callbacks start from it.
	 */
	int currentAlpha = 0;

	@Override
	public void onScrollChanged(FlowerDetailScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		// Linear ramp where 600 × 0.425 = 255: y = 200 gives 85, and anything at or past 600 px is
		// fully opaque.
		if (y >= 0) {
			if (y >= 600) {
				currentAlpha = 255;
			} else {
				currentAlpha = (int) (y * 0.425);
			}
			setTitleAlpha(currentAlpha);
		}
	}

	/**
	 * Back and favorite button backgrounds fade inversely to the title bar: at alpha 0 they are
	 * solid and the bar is clear, at 255 the reverse.
	 */
	public void setTitleAlpha(int alpha) {

		flowerdetailreturn.getBackground().setAlpha(255 - alpha);
		flower_collect.getBackground().setAlpha(255 - alpha);
		flowerdetailtitleBack.setAlpha(alpha);
	}

	/**
	 * While dragging between the container's views (except when index 1 is current), the drag
	 * distance adds to the scroll alpha: currentAlpha 100 with a 200 px move gives 100 + 85 = 185,
	 * clamped to 0..255.
	 */
	@Override
	public void onMoveChanged(float moveLength, int currentViewIndex) {
		if (currentViewIndex != 1) {
			int alpha = currentAlpha + (int) (Math.abs(moveLength) * 0.425);
			if (alpha > 255) {
				alpha = 255;
			} else if (alpha < 0) {
				alpha = 0;
			}
			setTitleAlpha(alpha);
		}
	}

	/**
	 * downUp 0 forces a fully opaque title; any other value falls back to the scroll-derived
	 * alpha.
	 */
	@Override
	public void onActionUp(int downUp) {
		if (downUp == 0) {
			setTitleAlpha(255);
		} else {
			setTitleAlpha(currentAlpha);
		}
	}

	/**
	 * Shows the list image li as a single page right away so the pager is not empty while the
	 * detail request runs.
	 */
	private void getDetailImgFirst() {

		ImageView imageView = new ImageView(FlowerDetailActivity.this);
		// The page has no id of its own, so its click reaches the default case in onClick and
		// opens the full-screen viewer.
		imageView.setOnClickListener(FlowerDetailActivity.this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		AQuery aQuery = new AQuery(imageView);
		aQuery.id(imageView).image(flower.li);
		images.add(imageView);
		imageaddress.add(flower.li);

		flowerdetailtoppager.setAdapter(new HomeTopAdapter(images));
	}

	/**
	 * Rebuilds the pager from ip, which holds one URL or several joined by ";"; the lists are
	 * cleared first to drop the placeholder from getDetailImgFirst.
	 */
	private void getDetailImgList() {

		images.clear();
		imageaddress.clear();
		if (flower.ip.indexOf(";") >= 0) {
			String[] imageUrls = flower.ip.split(";");
			for (int i = 0; i < imageUrls.length; i++) {
				String url = imageUrls[i];
				ImageView imageView = new ImageView(
						FlowerDetailActivity.this);
				imageView.setOnClickListener(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				AQuery aQuery = new AQuery(imageView);
				aQuery.id(imageView).image(url);
				images.add(imageView);
				imageaddress.add(url);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 10;
				params.rightMargin = 10;
				// Indicator dots are added only for multi-image lists; the first starts
				// highlighted to match page 0.
				if (i == 0) {
					ImageView iv = (ImageView) View.inflate(
							FlowerDetailActivity.this,
							R.layout.pager_indicator, null);
					iv.setImageResource(R.drawable.circle_orange);
					flowerdetailindicator.addView(iv, params);
				} else {
					View view = View.inflate(FlowerDetailActivity.this,
							R.layout.pager_indicator, null);
					flowerdetailindicator.addView(view, params);
				}
			}
		} else {
			ImageView imageView = new ImageView(FlowerDetailActivity.this);
			imageView.setOnClickListener(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			AQuery aQuery = new AQuery(imageView);
			aQuery.id(imageView).image(flower.ip);
			images.add(imageView);
			imageaddress.add(flower.ip);
		}

		// A fresh adapter over the rebuilt list replaces the placeholder one.
		flowerdetailtoppager.setAdapter(new HomeTopAdapter(images));
		flowerdetailtoppager.addOnPageChangeListener(pageChangeListener);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			int size = images.size();
			for (int i = 0; i < size; i++) {
				// 当前选中位置的圆点高亮
				if (i == pos) {
					((ImageView) flowerdetailindicator.getChildAt(i))
							.setImageResource(R.drawable.circle_orange);
				} else {
					((ImageView) flowerdetailindicator.getChildAt(i))
							.setImageResource(R.drawable.circle_gray);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * The currently highlighted color-type option in the popup; its tag carries the
	 * Flower.ColorType. It stays null until the user taps an option.
	 */
	private TextView selectColorType;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detailcommentnohas:
		case R.id.detailcommentlayout:
			Intent intent = new Intent(this, CommentListActivity.class);
			intent.putExtra("fd", flower.fd);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case R.id.detailcolortype:
			// The popup and its option list are built only on first open and reused after, so the
			// selection and count survive closing it.
			if (colortypepopup == null) {

				colortypepopup = View.inflate(this,
						R.layout.select_colortype_popup, null);
				selectcolotypeimg = (ImageView) colortypepopup
						.findViewById(R.id.selectcolotypeimg);
				selectcolotypeprice = (TextView) colortypepopup
						.findViewById(R.id.selectcolotypeprice);
				selectcolotypecolor = (TextView) colortypepopup
						.findViewById(R.id.selectcolotypecolor);
				selectcolotypeclose = (ImageView) colortypepopup
						.findViewById(R.id.selectcolotypeclose);
				selectcolortypesub = (ImageView) colortypepopup
						.findViewById(R.id.selectcolortypesub);
				selectcolortypecount = (TextView) colortypepopup
						.findViewById(R.id.selectcolortypecount);
				selectcolortypeadd = (ImageView) colortypepopup
						.findViewById(R.id.selectcolortypeadd);
				selectcolotypebuy = (TextView) colortypepopup
						.findViewById(R.id.selectcolotypebuy);

				selectcolortypesub.setOnClickListener(this);
				selectcolortypeadd.setOnClickListener(this);
				selectcolotypeclose.setOnClickListener(this);
				selectcolotypebuy.setOnClickListener(this);

				getAQuery().id(selectcolotypeimg).image(flower.li);

				popupWindow = new PopupWindow(colortypepopup,
						LinearLayout.LayoutParams.MATCH_PARENT,
						(int) (HomeFragment.screenHeight * 0.7));
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				// A background drawable is set together with outside-touch so a tap outside
				// dismisses the popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				popupWindow.setOnDismissListener(this);

				FlowLayout flowLayout = (FlowLayout) colortypepopup
						.findViewById(R.id.selectcolotypeflow);
				addColorType(flowLayout);
			}

			popupWindow.setAnimationStyle(R.style.AnimBottom);
			popupWindow.showAtLocation(colortypepopup, Gravity.BOTTOM, 0, 0);
			// Dims the activity window behind the popup; onDismiss restores full opacity.
			backgroundAlpha(0.5f);
			break;
		// The count stays within 1..999: minus stops at 1 and plus stops at 999.
		case R.id.selectcolortypesub:
			String strCount = selectcolortypecount.getText().toString();
			int count = Integer.parseInt(strCount);
			if (count != 1) {
				count--;
				selectcolortypecount.setText("" + count);
			}
			break;
		case R.id.selectcolortypeadd:
			strCount = selectcolortypecount.getText().toString();
			count = Integer.parseInt(strCount);
			if (count < 999) {
				count++;
				selectcolortypecount.setText("" + count);
			}
			break;
		case R.id.selectcolotypeclose:
			popupWindow.dismiss();
			break;
		// Buying without a chosen type reuses the detailcolortype case to open the picker instead
		// of ordering.
		case R.id.flowerdetailbuy:
			if (selectColorType == null) {
				onClick(detailcolortype);
			} else {
				onToOrderDetail();
			}
			break;
		case R.id.selectcolotypebuy:
			if (selectColorType == null) {
				showMsg("请选择鲜花样式");
			} else {
				popupWindow.dismiss();
				onToOrderDetail();
			}
			break;
		// Any other clicked view, in practice a pager image, opens the viewer on the URL list at
		// the pager's current page.
		default:
			intent = new Intent(this, ViewPagerImagesActivity.class);
			intent.putExtra("images", imageaddress);
			intent.putExtra("currentitem", flowerdetailtoppager.getCurrentItem());
			startActivity(intent);
			break;
		}
	}

	/**
	 * With no user from onCreate it retries getUserInfo with argument 0; if still null, nothing
	 * further happens here.
	 */
	private void onToOrderDetail() {
		if (userInfo == null) {
			userInfo = JamendoApplication.getInstance().getUserInfo(this, 0);
		}
		if (userInfo != null) {
			// The caller has checked selectColorType is non-null, so the tag read here holds a
			// color type.
			Flower.ColorType colorType = (Flower.ColorType) selectColorType
					.getTag();
			Intent intent = new Intent(FlowerDetailActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("colortype", colorType);
			intent.putExtra("flower", flower);
			intent.putExtra("buycount", Integer.parseInt(selectcolortypecount
					.getText().toString()));
			startActivity(intent);
		}
	}

	/**
	 * Restores the window dim and, if a type was picked, copies its name into the detail screen's
	 * label.
	 */
	@Override
	public void onDismiss() {
		backgroundAlpha(1f);
		if (selectColorType != null) {
			Flower.ColorType colorType = (Flower.ColorType) selectColorType
					.getTag();

			detailcolortype.setText("已选: “" + colorType.name + "”");
		}
	}

	@Override
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// WindowManager alpha applies to the whole window, 0.0 transparent to 1.0 opaque.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * One tappable TextView per color type in co, tagged with its ColorType so the listener and
	 * order path can read it back.
	 */
	private void addColorType(FlowLayout flowLayout) {
		if (flower.co != null && !flower.co.isEmpty()) {
			for (int k = 0; k < 1; k++) {
				for (int i = 0; i < flower.co.size(); i++) {
					Flower.ColorType colorType = flower.co.get(i);
					TextView view = new TextView(this);
					view.setOnClickListener(new OnClickColorTypeListener());
					view.setTag(colorType);
					view.setTextSize(14);
					view.setBackgroundResource(R.drawable.linearlayout_colortype);
					view.setTextColor(getResources()
							.getColor(R.color.popuptv));
					view.setText(colorType.name);
					flowLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Keeps a single selection: the previous option's look is reset before the tapped one is
	 * highlighted and stored.
	 */
	class OnClickColorTypeListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (selectColorType != null) {
				selectColorType
						.setBackgroundResource(R.drawable.linearlayout_colortype);
				selectColorType.setTextColor(getResources().getColor(
						R.color.popuptv));
			}
			v.setBackgroundResource(R.drawable.linearlayout_colortype_select);
			((TextView) v).setTextColor(getResources().getColor(
					R.color.maincolor));

			Flower.ColorType colorType = (Flower.ColorType) v.getTag();
			// The popup's image, price and label switch to the chosen type's values.
			getAQuery().id(selectcolotypeimg).image(colorType.img);
			selectcolotypeprice.setText(colorType.price);
			selectcolotypecolor.setText("已选: “" + colorType.name + "”");
			selectColorType = (TextView) v;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Bridges the description page and Java: the constructor's default handler answers any unnamed
	 * message with a toast and a reply, and "imageDidClicked" expects JSON with a picUrl key.
	 */
	class MyWebViewClient extends WVJBWebViewClient {

		public MyWebViewClient(WebView webView) {
			super(webView, new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					Toast.makeText(FlowerDetailActivity.this,
							"java 接收到一个来自js的消息:" + data,
							Toast.LENGTH_LONG).show();
					callback.callback("从java中返回一个消息");
				}
			});

			registerHandler("imageDidClicked", new WVJBHandler() {

				@Override
				public void request(Object data, WVJBResponseCallback callback) {
					try {
						// A payload that is not JSON, or lacks picUrl, is caught and only logged,
						// so no viewer opens.
						JSONObject jsonObject = new JSONObject(data.toString());
						Intent intent = new Intent(FlowerDetailActivity.this,
								ImageShowerActivity.class);
						intent.putExtra("picUrl", jsonObject.get("picUrl")
								.toString());
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}

		/**
		 * After each page load, the asset script is read whole into memory and run in the page; a
		 * read failure is logged and the page stays without it.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			try {
				InputStream is = webView.getContext().getAssets()
						.open("flowerdetail.js.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String js = new String(buffer);
				executeJavascript(js);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	class OnClickCommentImgListener implements View.OnClickListener{
		
		public ArrayList<String> commentImgs;
		public int currentitem;
		/**
		 * Holds the full image list of one comment and the tapped image's index so the viewer
		 * opens on that image.
		 */
		public OnClickCommentImgListener(ArrayList<String> commentImgs, int currentitem) {
			this.commentImgs = commentImgs;
			this.currentitem = currentitem;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FlowerDetailActivity.this, ViewPagerImagesActivity.class);
			intent.putExtra("images", commentImgs);
			intent.putExtra("currentitem", currentitem);
			startActivity(intent);
		}
	}
}
