/*
 * Shows the user's favorited wish songs in a pull-to-refresh list that is fetched page by page
 * with AQuery, and plays them through the player engine shared with HomeFragment. onCreateView
 * sets up the list, the adapter and the player widgets, then loads page one. getListData parses
 * each reply into HomeWishModel, replaces or appends the adapter data, and passes the list with
 * the shared playlist, track list and album to WishListActivity.reLoadBeforeWish. Row taps go to
 * clickPlayButton, which remembers the selected row; onStart opens the playlist and onStop resets
 * the row. Favorite toggles change the row at once and roll back if the server rejects them.
 */
package com.torrivia.liu.fragment;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.WishListActivity;
import com.torrivia.liu.activity.WishSendOneActivity;
import com.torrivia.liu.adapter.HomeBottomWishApdater;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.listener.WishPlayerEngineListener;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的愿望歌曲
 */
public class FavoriteWishListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,AdapterView.OnItemClickListener, HomeBottomWishApdater.OnClickButtonListener{

	private PullToRefreshListView favoritewishlistview;
	private HomeBottomWishApdater favoriteWishListApdater;
	
    /**
     * Page number sent as "cp". It starts at 1 and is raised before each next-page request. It is
     * lowered again if that request returns null, so the same page is asked for on the next
     * scroll.
     */
    private int cp=1;
    /**
     * Cleared at the top of the callback whatever the reply, so a failed request never blocks
     * later ones.
     */
    private boolean isLoading = false;//正在加载，回来之前不再请求
    
    private Gson gson = new Gson();
    private AQuery aquery;
    /**
     * One map is reused for every getListData call; each call overwrites the same three keys.
     */
    private HashMap params;
    private String url;
    private UserInfo userInfo;

	private Album album;
	private Playlist playlist;
	/**
	 * Created once in initPlayerParams and passed to WishListActivity.reLoadBeforeWish after each
	 * successful load; startPlayer opens this same playlist.
	 */
	private List<Track> trackList;
	
	/** progressbar */
	private RelativeLayout.LayoutParams progressbarParams;
	private ProgressBar progressbar;
	/** 正在播放的音乐按钮 */
	private ImageView clickMusicIcon;
	/**
	 * Together with clickMusicIcon, this holds the row selected for playback. clickPlayButton and
	 * stopPlayer always set or clear the two together, and null means no row is selected.
	 */
	private LinearLayout clickButtonLayout;
	/** 滑入动画 */
	private TranslateAnimation wishButtonShowAction;
	/**
	 * Decoded once. The play image is shown while a track plays and the pause image after it is
	 * paused.
	 */
	private Bitmap playBitMap, pauseBitMap;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.favorite_wish_list, null);
		
		url = Constant.URL.URL_MYWISH;
		// The ui value read here is sent with every page request.
		userInfo = JamendoApplication.getInstance().getUserInfo(getActivity(), 0);
		
		params = new HashMap();
		favoritewishlistview = (PullToRefreshListView) view.findViewById(R.id.favoritewishlistview);
		// At first only pulling from the end is enabled, so paging comes from pull-up and from
		// onLastItemVisible. Later the mode becomes DISABLED for an empty list, or
		// MANUAL_REFRESH_ONLY once every page is loaded.
		favoritewishlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		favoritewishlistview.setOnRefreshListener(this);
		favoritewishlistview.setOnLastItemVisibleListener(this);

		favoriteWishListApdater = new HomeBottomWishApdater(getActivity());
		favoritewishlistview.setAdapter(favoriteWishListApdater);
		favoriteWishListApdater.setOnClickButtonListener(this);
		favoritewishlistview.setOnItemClickListener(this);		
		
		initPlayerParams();
		
       	// Must run before getListData, which uses the aquery field directly rather than the
       	// getter.
       	getAQuery();
        // operType 0 loads page cp=1 and replaces the adapter data.
        getListData(0);
		return view;
	}
	
	/**
	 * Creates one AQuery bound to the activity on first use; favoritesWish goes through this
	 * getter.
	 */
	public AQuery getAQuery() {
		if (aquery == null) {
			aquery = new AQuery(getActivity());
		}
		return aquery;
	}
	/**
	 * operType=0，默认加载数据，=1，为下来刷新，=2，为上拉获取更多数据
	 * @param operType
	 */
	private void getListData(final int operType){
    	params.put("ui", userInfo.ui);
    	params.put("tp", "favorite");
		params.put("cp", cp);
		isLoading = true;
		
		aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				// Cleared before any branch, so failed or rejected replies still allow the next
				// request.
				isLoading = false;
				if (json == null) {
					if (operType == 2) {
						cp --;
					}
					favoritewishlistview.onRefreshComplete();
					return;
				}
				HomeWishModel wishModel = gson.fromJson(json.toString(), HomeWishModel.class);
				if(wishModel.rs.equals("1")){
					
					boolean isClear = false;
					// On the first load, an empty or missing list turns pulling off and shows the
					// empty view, which is looked up in the fragment's root view.
					if (operType == 0) {
						favoriteWishListApdater.setData(wishModel);
						favoriteWishListApdater.notifyDataSetChanged();
						
						if(wishModel.list == null || wishModel.list.isEmpty()){
							favoritewishlistview.setMode(PullToRefreshBase.Mode.DISABLED);
							favoritewishlistview.setEmptyView(getView().findViewById(R.id.empty));
						}
						
					} else if (operType == 1) {
						// A refresh replaces the data only when the row count changed; for
						// example, 10 shown and 12 returned. Equal counts leave the adapter
						// untouched.
						if (favoriteWishListApdater.getCount() != wishModel.list.size()) {
							favoriteWishListApdater.setData(wishModel);
							favoriteWishListApdater.notifyDataSetChanged();
						}
						favoritewishlistview.onRefreshComplete();
						// isClear is true only for a refresh; the first load and next-page results
						// pass false.
						isClear = true;
					} else if (operType == 2) {
						// An empty next page means all data is loaded. Switching to
						// MANUAL_REFRESH_ONLY stops onLastItemVisible from paging, because its
						// guard requires PULL_FROM_END.
						if (wishModel.list != null && !wishModel.list.isEmpty()) {
							favoriteWishListApdater.addData(wishModel);
							favoriteWishListApdater.notifyDataSetChanged();
							favoritewishlistview.onRefreshComplete();
						} else {
							showMsg("全部加载完毕");
							favoritewishlistview.onRefreshComplete();
							favoritewishlistview.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
						}
					}
					
					/** 当前参数数据给WishListActivity */
					WishListActivity.reLoadBeforeWish(wishModel.list, playlist, trackList, album, isClear);
					
				}else{
					System.out.println("HomePopularModelEEOER");
					favoritewishlistview.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		// 正在加载，或已全部加载完毕（不再能上拉）时不请求下一页
		if (isLoading || favoritewishlistview.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
			return;
		}
		// Raised before the request; the callback lowers it again if the reply is null.
		cp ++;
        getListData(2);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// 更新最后更新时间
		String label = DateUtils.formatDateTime(getActivity()
				.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A pull from the start restarts at page 1 as a refresh. A pull from the end while a
		// request is running only closes the spinner. Otherwise the next page is fetched, as in
		// onLastItemVisible.
		if (favoritewishlistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			cp=1;
			getListData(1);
		} else if (isLoading) {
			favoritewishlistview.onRefreshComplete();
		} else {
			cp ++;
			getListData(2);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One is taken off the list row position before it is used as the playlist index for
		// skipTo and getSelectedIndex, so the header row the pull-to-refresh list adds is not
		// counted.
		clickPlayButton(position - 1, view);
	}
	
	private void initPlayerParams() {
		playlist = new Playlist();
		trackList = new ArrayList<Track>();
		album = HomeFragment.genAlbum();
		
		// progressbar layoutParams
		progressbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 8);
		// Full parent width, 8 pixels tall, aligned to the bottom of its parent.
		progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		
		playBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.music_play_icon);
		pauseBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.music_pause_icon);
		// A single progress bar view is reused for whichever row plays, and the same view is given
		// to WishPlayerEngineListener in startPlayer.
		progressbar = (ProgressBar) LayoutInflater.from(getActivity()).inflate(R.layout.item_home_wish_progressbar, null);
		
		// Slides the row's button bar in from one parent width to the right over 300 ms.
		// setFillAfter keeps the bar at its end position after the animation.
		wishButtonShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 1.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		wishButtonShowAction.setDuration(300);
		wishButtonShowAction.setFillAfter(true);
	}
	
	/**
	 * Chooses one of three cases from clickMusicIcon and the engine's selected index. With no row
	 * selected, it starts playback at position. Tapping the selected row toggles between pause and
	 * play. Tapping another row clears the old row and starts the new one. The chosen icon and bar
	 * are stored at the end for the next tap to compare against.
	 */
	private void clickPlayButton(int position, View view) {
		ImageView thisMusicIcon;
		LinearLayout thisButtonLayout;

		// The adapter's ViewHolder supplies this row's button bar and icon.
		HomeBottomWishApdater.ViewHolder holder = (HomeBottomWishApdater.ViewHolder) view.getTag();
		if (clickMusicIcon == null) {
			// 播放音乐
			thisButtonLayout = holder.wish_item_button_layout;
			thisButtonLayout.startAnimation(wishButtonShowAction);
			HomeFragment.addProgressbarYout(view, progressbar, progressbarParams);
			
			thisMusicIcon = holder.popular_music_play_icon;
			thisMusicIcon.setImageBitmap(playBitMap);
			
			HomeFragment.getPlayerEngine().skipTo(position);
		} else if (position == HomeFragment.getPlayerEngine().getPlaylist().getSelectedIndex()) {
			thisMusicIcon = clickMusicIcon;
			thisButtonLayout = clickButtonLayout;
			if (HomeFragment.getPlayerEngine().isPlaying()) {
				clickMusicIcon.setImageBitmap(pauseBitMap);
				HomeFragment.getPlayerEngine().pause();
			}else {
				clickMusicIcon.setImageBitmap(playBitMap);
				HomeFragment.getPlayerEngine().play();
			}
		}else {
			// The previous row is hidden and its animation removed, so fillAfter no longer holds
			// it in place; its icon is then blanked.
			clickButtonLayout.setVisibility(View.INVISIBLE);
			clickButtonLayout.clearAnimation();
			thisButtonLayout = holder.wish_item_button_layout;
			thisButtonLayout.startAnimation(wishButtonShowAction);
			HomeFragment.addProgressbarYout(view, progressbar, progressbarParams);
			// 播放音乐
			clickMusicIcon.setImageBitmap(null);
			thisMusicIcon = holder.popular_music_play_icon;
			thisMusicIcon.setImageBitmap(playBitMap);
			
			HomeFragment.getPlayerEngine().skipTo(position);
		}
		clickMusicIcon = thisMusicIcon;
		clickButtonLayout = thisButtonLayout;
	}

	@Override
	public void onClickButton(View view, Wish wish) {
		// Both send buttons open WishSendOneActivity with the wish; the rec-send button also sets
		// recwish=true. The favorite button cancels when wish.it is "true" and adds otherwise.
		if(view.getId() == R.id.wish_sendbutton){
			Intent intent = new Intent(getActivity(), WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			startActivity(intent);		
		}else if(view.getId() == R.id.wish_recsendbutton){
			Intent intent = new Intent(getActivity(), WishSendOneActivity.class);
			intent.putExtra("wish", wish);
			intent.putExtra("recwish", true);			
			startActivity(intent);	
		}else if(view.getId() == R.id.wish_addfavoritesbutton){
			if("true".equals(wish.it)){
				favoritesWish(view, wish, "cancel");
			}else{
				favoritesWish(view, wish, "favorites");
			}
		}
	}
	
	/**
	 * Loaded on the first favoritesWish call. Their bounds are set to the minimum size so
	 * setCompoundDrawables can draw them.
	 */
	private Drawable drawableFavorites;
	private Drawable drawableNotFavorites;

	
	/**
	 * Changes the button text, icon and wish.it before the request. The callback keeps the change
	 * when rs is "1" or "-1" and restores the previous state otherwise. Returns with no change
	 * when no user is stored.
	 */
	public void favoritesWish(final View view, final Wish wish, final String tp){
		String url = Constant.URL.URL_ADD_FAVORITES;
		userInfo = JamendoApplication.getInstance().getUserInfo(getActivity(), 0);
		
		if(userInfo == null){
			return;
		}

		if(drawableFavorites == null){
			drawableFavorites = getResources().getDrawable(R.mipmap.wish_favorites_already);
			drawableFavorites.setBounds(0, 0, drawableFavorites.getMinimumWidth(), drawableFavorites.getMinimumHeight());

			drawableNotFavorites = getResources().getDrawable(R.mipmap.wish_favorites);
			drawableNotFavorites.setBounds(0, 0, drawableNotFavorites.getMinimumWidth(), drawableNotFavorites.getMinimumHeight());
		}
		
		if("favorites".equals(tp)){
			((TextView)view).setCompoundDrawables(drawableFavorites, null, null, null);
			((TextView)view).setText("已收藏");
			wish.it = "true";
		}else if("cancel".equals(tp)){
			((TextView)view).setCompoundDrawables(drawableNotFavorites, null, null, null);
			((TextView)view).setText("收藏");			
			wish.it = "false";
		}

		HashMap map = new HashMap();
		map.put("ui", userInfo.ui);
		map.put("bi", wish.bi);
		map.put("tp", tp);
		
		getAQuery().ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					// A null reply, or one without rs, gives null here, which falls into the
					// restore branch.
					String rs = json != null && json.has("rs") ? json.getString("rs") : null;
					if("1".equals(rs) || "-1".equals(rs)){
						if(tp.equals("cancel")){
							showMsg("取消收藏成功");
						}else if(tp.equals("favorites")){
							showMsg("收藏歌曲成功");
						}
					}else {
						if(tp.equals("cancel")){
							((TextView)view).setCompoundDrawables(drawableFavorites, null, null, null);
							((TextView)view).setText("已收藏");
							wish.it = "true";
							showMsg("取消收藏失败");
						}else if(tp.equals("favorites")){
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
	
	/**
	 * Installs a listener tied to the shared progress bar and opens this fragment's playlist in
	 * the engine; this runs on every onStart.
	 */
	public void startPlayer() {
		JamendoApplication.getInstance().setPlayerEngineListener(new WishPlayerEngineListener(progressbar));
		JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
	}

	/**
	 * Removes the progress bar. If a row is selected, it hides that row's controls, pauses the
	 * engine and clears the selection, so the next tap takes the first case of clickPlayButton.
	 */
	public void stopPlayer() {
		HomeFragment.removeProgressbarYout(progressbar);
		if (clickMusicIcon != null) {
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



}
