/*
 * Shows one category's wishes in a list under a header image and description, loads them page by
 * page from the server, and feeds each page into a shared audio player so tapping a row plays that
 * wish. onCreate reads the intent extras, builds the player state, the adapter and the header,
 * then sends the first request. getWishList fills the adapter and calls reLoadBeforeWish to append
 * the matching tracks to playlist. Scrolling to the bottom fetches the next page and fades in the
 * title bar. The player is opened in onStart and paused in onStop.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.WishListApdater;
import com.torrivia.liu.domain.CategoryWishModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.listener.WishPlayerEngineListener;
import com.torrivia.liu.view.FlowerDetailScrollView;
import com.torrivia.liu.view.FlowerListListBaseView;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, WishListApdater.OnClickButtonListener,FlowerDetailScrollView.ScrollViewListener{

	private FlowerListListBaseView wishlistview;
	private WishListApdater wishListApdater;
	private String categoryId;
	private String backgroundImage;
	private String categoryName;
	private String description;
	/**
	 * Page numbers start at 1. The number is raised before each next-page request and lowered
	 * again when that request gets no response.
	 */
	private int currentPage = 1;
    private Gson gson = new Gson();
    private String url;
    public UserInfo userInfo;
    /**
     * One map is reused for every list request and cleared first, so keys from one request never
     * carry into the next.
     */
    private HashMap params=null;
    private TextView wishlisttitle;
    private ImageView wishlisttopimg;
    private TextView wishlisttopdisc;
	private RelativeLayout wish_layout_title;
    private FlowerDetailScrollView wishlistscroll;
    private Drawable wish_layout_titleBack;
    @Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_list);
		userInfo = JamendoApplication.getInstance().getUserInfo(WishListActivity.this, 1);
		url = Constant.URL.URL_DOMAIN_CATEGORYWISH;
		params = new HashMap<>();
		wishlistview = (FlowerListListBaseView)findViewById(R.id.wishlistview);
		wishlistscroll = (FlowerDetailScrollView)findViewById(R.id.wishlistscroll);
		wishlistscroll.setScrollViewListener(this);
		wish_layout_title = (RelativeLayout) findViewById(R.id.wish_layout_title);
		// Kept so setTitleAlpha can change the title bar background's opacity directly. The bar
		// starts fully transparent because currentAlpha is 0 when setTitleAlpha is first called.
		wish_layout_titleBack = wish_layout_title.getBackground();
		WishListApdater.ScrollToLastCallBack scrollToLastCallBack = new WishListApdater.ScrollToLastCallBack() {
			@Override
			public void onScrollToLast(Integer pos) {
			}
		};

		initPlayerParams();
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.wish_list_header,null);
		// The header takes list position 0, which is why onItemClick subtracts one from every
		// clicked position.
		wishlistview.addHeaderView(hearderViewLayout);
		wishlistview.setOnItemClickListener(this);
		wishListApdater = new WishListApdater(this, wishlistview,scrollToLastCallBack,progressbar,progressbarParams);
		wishListApdater.setOnClickButtonListener(WishListActivity.this);
		wishlistview.setAdapter(wishListApdater);
		wishlisttitle = (TextView)findViewById(R.id.wishlisttitle);
		wishlisttopimg = (ImageView)hearderViewLayout.findViewById(R.id.wishlisttopimg);
		wishlisttopdisc = (TextView)hearderViewLayout.findViewById(R.id.wishlisttopdisc);
		setTitleAlpha(currentAlpha);
		// Extras are read before the texts are set and before the first request, since getWishList
		// sends categoryId and its callback fills only the title, description and image that the
		// intent did not supply.
		initIntent();
		wishlisttitle.setText(categoryName);
		wishlisttopdisc.setText(description);
		if(backgroundImage != null){
			aQuery.id(R.id.wishlisttopimg).image(backgroundImage);
			aQuery.id(R.id.wishlisttopsplit).visibility(View.VISIBLE);
		}
		aQuery.id(R.id.returnbtn).clicked(this, "finish");
		getWishList(WISH_LIST_INIT_REQUEST);
	}

	/**************************** JamendoRadio **********************************/
	private Playlist playlist;
	private List<Track> trackList;
	private Album album;
	private Bitmap playBitMap;
	private Bitmap pauseBitMap;
	private ProgressBar progressbar;
	private RelativeLayout.LayoutParams progressbarParams;
	private TranslateAnimation wishButtonShowAction;
	/**
	 * Set once a next-page request comes back empty, which stops the bottom-of-scroll handler from
	 * asking for more.
	 */
	private boolean isLoadOver = false;//判断是否全部加载完毕
	/**
	 * True from the moment a request is sent until its callback runs, so reaching the bottom
	 * cannot start a second, overlapping page request.
	 */
	private boolean isLoading = false;//正在加载，回来之前不再请求
	private void initPlayerParams() {
		playlist = new Playlist();
		trackList = new ArrayList<Track>();
		album = HomeFragment.genAlbum();

		// A full-width bar 8 pixels high, pinned to the bottom of its row. The adapter receives
		// these params together with the progress bar inflated below.
		progressbarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 8);
		progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);

		playBitMap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.music_pause_icon);

		progressbar = (ProgressBar) LayoutInflater.from(this).inflate(
				R.layout.item_home_wish_progressbar, null);

		// Slides a view in from the right: x starts one parent width away (1.0) and ends at 0 over
		// 300 ms, and fillAfter keeps the view at its end position.
		wishButtonShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f);
		wishButtonShowAction.setDuration(300);
		wishButtonShowAction.setFillAfter(true);
	}
	
	public void startPlayer() {
		// The listener gets the shared progress bar so the engine can report playback onto it.
		// After that, the playlist built from the loaded wishes is opened.
		JamendoApplication.getInstance().setPlayerEngineListener(
				new WishPlayerEngineListener(progressbar));
		JamendoApplication.getInstance().getPlayerEngineInterface()
				.openPlaylist(playlist);
	}

	public void stopPlayer() {
		HomeFragment.getPlayerEngine().pause();
		// -1 means no row is selected, so after the redraw no row shows the playing state.
		wishListApdater.selectedPosition = -1;
		wishListApdater.notifyDataSetChanged();
	}
	/**************************** JamendoRadio **********************************/
    private void getWishList(final int operType){
    	params.clear();
		params.put("ci", categoryId);
    	if(userInfo != null) {
			params.put("ui", userInfo.ui);
		}
	    params.put("cp", currentPage);
		isLoading = true;
		aQuery.ajax(url,params,JSONObject.class,new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url,JSONObject json,AjaxStatus status) {
				isLoading = false;
				if (json == null) {
					// Only a next-page request advanced currentPage, so only that case is rolled
					// back. A failed first load or refresh leaves the page number alone.
					if (operType == WishListActivity.WISH_LIST_ADD_REQUEST) {
						currentPage--;
					}
					return;
				}
                CategoryWishModel categoryWishModel = gson.fromJson(json.toString(),CategoryWishModel.class);
				// Any rs other than "1" leaves the list, the playlist and the header unchanged.
				if(categoryWishModel.rs.equals("1")){
					boolean isClear=false;
					if (operType == WishListActivity.WISH_LIST_INIT_REQUEST) {
						wishListApdater.setData(categoryWishModel);
						wishListApdater.notifyDataSetChanged();
						// Header fields from the response are used only where the intent gave
						// none, so values passed in by the caller take precedence.
						if(backgroundImage == null){
							aQuery.id(R.id.wishlisttopimg).image(categoryWishModel.bg);
							aQuery.id(R.id.wishlisttopsplit).visibility(View.VISIBLE);
						}
						if(categoryName == null){
							wishlisttitle.setText(categoryWishModel.cn);
						}
						if(description == null){
							wishlisttopdisc.setText(categoryWishModel.ds);
						}
						if(categoryWishModel.list == null || categoryWishModel.list.isEmpty()) {
							aQuery.id(R.id.empty).visibility(View.VISIBLE);
						}
					}else if(operType==WishListActivity.WISH_LIST_REFRESH_REQUEST){
						// A refresh replaces the data only when the row count differs. isClear is
						// set either way, so the track list is rebuilt from the fresh page.
						if(wishListApdater.getCount()!=categoryWishModel.list.size()){
							wishListApdater.setData(categoryWishModel);
							wishListApdater.notifyDataSetChanged();
						}
						isClear=true;
					}
					else if (operType == WishListActivity.WISH_LIST_ADD_REQUEST) {
						// An empty or missing page marks the end of the list, and the message
						// tells the user that everything has loaded.
						if(categoryWishModel.list != null && !categoryWishModel.list.isEmpty()) {
							wishListApdater.addData(categoryWishModel);
							wishListApdater.notifyDataSetChanged();
						}else{
							isLoadOver = true;
							showMsg("全部加载完毕");
						}
					}
					// Runs for every successful response so the playlist keeps the same order as
					// the adapter rows, which onItemClick relies on when it skips to a row index.
					WishListActivity.reLoadBeforeWish(categoryWishModel.list, playlist, trackList, album,isClear);
				}else{
					System.out.println("HomePopularModelEEOER" );
				}
			}
		});
	}
	/**
	 * Converts a page of wishes into tracks, appends them to the playlist, then reopens it in the
	 * player. trackList accumulates every track loaded so far, and first marks where this page
	 * begins. For example, with 10 tracks already held and 5 new wishes, first is 10 and the album
	 * gets the sublist from 10 to 15, so only the 5 new tracks are added. With isClear both lists
	 * are emptied first, so first becomes 0. A null or empty page changes nothing.
	 */
	public static void reLoadBeforeWish(List<Wish> wishs, Playlist playlist,
			List<Track> trackList, Album album,boolean isClear) {
		if (wishs == null || wishs.isEmpty()){
			return;
		}
		if(isClear){
			trackList.clear();
			playlist.clearTracks();
		}
		int first = trackList.size();
		for (int i = 0; i < wishs.size(); i++) {
			trackList.add(HomeFragment.wishToTrack(wishs.get(i)));
		}
		album.setTracks(trackList.subList(first, trackList.size()).toArray(new Track[0]));
		playlist.addTracks(album);
		JamendoApplication.getInstance().getPlayerEngineInterface()
				.openPlaylist(playlist);
	}
    private void initIntent(){
    	Intent intent = getIntent();
    	this.categoryId = intent.getStringExtra("ci");
    	this.backgroundImage = intent.getStringExtra("bg");
    	this.categoryName = intent.getStringExtra("cn");
    	this.description = intent.getStringExtra("ds");
    }
    /**
     * Tell the getWishList callback how to merge a response: replace the data and fill the header,
     * replace on a refresh, or append a next page.
     */
    private static final int WISH_LIST_INIT_REQUEST = 0;
	private static final int WISH_LIST_REFRESH_REQUEST = 1;
	private static final int WISH_LIST_ADD_REQUEST = 2;
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int intPos, long l) {
		// Clicks on the header do nothing.
		if (intPos == 0)
			return;
		// position 0 is the list header
		int realPos = intPos - 1;
		// Tapping the already selected row toggles between pause and play and swaps its icon in
		// place without redrawing the list. Tapping another row skips the player to that track and
		// starts it; for example, list position 3 gives realPos 2, so the player skips to track 2.
		if (realPos == wishListApdater.selectedPosition) {
			WishListApdater.ViewHolder holder = (WishListApdater.ViewHolder)view.getTag();
			if (wishListApdater.isPlaying) {
				holder.music_play_icon.setImageBitmap(pauseBitMap);
				HomeFragment.getPlayerEngine().pause();
			} else {
				holder.music_play_icon.setImageBitmap(playBitMap);
				HomeFragment.getPlayerEngine().play();
			}
			wishListApdater.isPlaying = !wishListApdater.isPlaying;
		} else {
			wishListApdater.selectedPosition = realPos;
			HomeFragment.getPlayerEngine().skipTo(realPos);
			HomeFragment.getPlayerEngine().play();
			wishListApdater.isPlaying = true;
			wishListApdater.notifyDataSetChanged();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		startPlayer();
	}
	@Override
	public void onStop() {
		super.onStop();
		stopPlayer();
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only stamps the pull-to-refresh header with the current date and time as its
		// last-updated label.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

	}
	@Override
	public void onLastItemVisible() {
		// The page is advanced before the request so the request asks for the next page. If no
		// response comes back, the callback moves it back.
		currentPage++;
	    getWishList(WISH_LIST_ADD_REQUEST);
	}

	@Override
	public void onClickButton(View view, Wish wish) {
		// Both send buttons open WishSendOneActivity with the wish. The recommendation button also
		// passes recwish as true.
		if (view.getId() == R.id.wish_sendbutton) {// 我要还愿
			Intent intent = new Intent(WishListActivity.this,
					WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			startActivity(intent);
		} else if (view.getId() == R.id.wish_recsendbutton) {//还愿推荐
			Intent intent = new Intent(WishListActivity.this,
					WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			intent.putExtra("recwish", true);
			startActivity(intent);
		} else if (view.getId() == R.id.wish_addfavoritesbutton) {// 收藏
			// The wish's it field holds "true" when it is already a favourite, so the tap removes
			// it; otherwise the tap adds it.
			if ("true".equals(wish.it)) {// 已经收藏
				favoritesWish(view, wish, "cancel");
			} else {// 还未收藏
				favoritesWish(view, wish, "favorites");
			}
		}
	}
	private Drawable drawableFavorites;
	private Drawable drawableNotFavorites ;
	/**
	 * Updates the button before the server answers, then restores the previous look and it value
	 * if the reply is missing or its rs is neither "1" nor "-1". When getUserInfo returns null,
	 * nothing changes and no request is sent.
	 */
	public void favoritesWish(final View view, final Wish wish, final String tp) {
		String url = Constant.URL.URL_ADD_FAVORITES;
		userInfo = JamendoApplication.getInstance().getUserInfo(
				WishListActivity.this, 0);
		if (userInfo == null) {
			return;
		}
		// Both icons are loaded once, on first use. Their bounds are set because
		// setCompoundDrawables draws a drawable only within the bounds it already has.
		if (drawableFavorites == null) {
			drawableFavorites = getResources().getDrawable(
					R.mipmap.wish_favorites_already);
			drawableFavorites.setBounds(0, 0,
					drawableFavorites.getMinimumWidth(),
					drawableFavorites.getMinimumHeight());
			drawableNotFavorites = getResources().getDrawable(
					R.mipmap.wish_favorites);
			drawableNotFavorites.setBounds(0, 0,
					drawableNotFavorites.getMinimumWidth(),
					drawableNotFavorites.getMinimumHeight());
		}

		if ("favorites".equals(tp)) { // 还未收藏
			((TextView) view).setCompoundDrawables(drawableFavorites, null,
					null, null);
			((TextView) view).setText("已收藏");
			wish.it = "true";
		} else if ("cancel".equals(tp)) {
			((TextView) view).setCompoundDrawables(drawableNotFavorites, null,
					null, null);
			((TextView) view).setText("收藏");
			wish.it = "false";
		}
		HashMap map = new HashMap();
		map.put("ui", userInfo.ui);
		map.put("bi", wish.bi);
		map.put("tp", tp);
		getAQuery().ajax(url, map, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							// A null response, or one without rs, yields null, which falls through
							// to the restore branch.
							String responseStatus = json != null && json.has("rs") ? json.getString("rs") : null;
							if ("1".equals(responseStatus)
									|| "-1".equals(responseStatus)) { // 1成功;-1取消成功
								if (tp.equals("cancel")) {
									showMsg("取消收藏成功");
								} else if (tp.equals("favorites")) {
									showMsg("收藏歌曲成功");
								}
							} else { // 失败，恢复原来的状态
								if (tp.equals("cancel")) {
									((TextView) view).setCompoundDrawables(
											drawableFavorites, null, null, null);
									((TextView) view).setText("已收藏");
									wish.it = "true";
									showMsg("取消收藏失败");
								} else if (tp.equals("favorites")) {
									((TextView) view).setCompoundDrawables(
											drawableNotFavorites, null, null,
											null);
									((TextView) view).setText("收藏");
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
	/**
	 * Title bar opacity from 0 (transparent) to 255 (opaque), kept in step with the scroll offset.
	 */
	int currentAlpha = 0;
    public void setTitleAlpha(int alpha){
    	wish_layout_titleBack.setAlpha(alpha);
    }
	@Override
	public void onScrollChanged(FlowerDetailScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		int scrollViewHeight = scrollView.getHeight();
		int scrollContentHeight = scrollView.getChildAt(0)
				.getMeasuredHeight();
		// 触底逻辑
		if (scrollViewHeight + y == scrollContentHeight && !isLoadOver && !isLoading) {
			currentPage++;
			getWishList(WISH_LIST_ADD_REQUEST);
		}
		if (y>=0) {
			// Opacity grows linearly at 0.425 per pixel, so it reaches 255 exactly at 600 pixels
			// (600 × 0.425 = 255). At 200 pixels it is 85, and beyond 600 it stays at 255.
			if(y >= 600){
				currentAlpha = 255;
			}else{
				currentAlpha = (int) (y*0.425);
			}
			setTitleAlpha(currentAlpha);
		}
	}
}
