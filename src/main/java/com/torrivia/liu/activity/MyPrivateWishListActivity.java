/*
 * Shows the user's private wishes in a paged list and plays them as one audio playlist whose track
 * order follows the list rows. onCreate wires the adapter and listeners, builds the player state
 * in initPlayerParams and requests the first page. Each successful response passes through
 * getWishList to the adapter and then to reLoadBeforeWish, which appends matching tracks and
 * reopens the shared player's playlist. Row clicks either toggle play and pause or skip to the
 * row's index, so rows and tracks must stay in the same order. The page counter cp and the
 * isLoading and isLoadOver flags control which further pages scrolling can request, while onStart
 * and onStop attach the player listener and pause playback.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.MyPrivateWishApdater;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.listener.WishPlayerEngineListener;
import com.torrivia.liu.view.LeftSlideListView;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPrivateWishListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener, MyPrivateWishApdater.OnClickButtonListener, AbsListView.OnScrollListener {
    private LeftSlideListView myprivatewishlist;
    private MyPrivateWishApdater myPrivateWishApdater;
    /**
     * Server page number, starting at 1; it is incremented before each load-more request and
     * decremented again if that request gets no response.
     */
    private int cp = 1;
    private Gson gson = new Gson();
    private UserInfo userInfo;

    /**
     * trackList holds every track converted so far in adapter order, so index i is the track for
     * row i; album is reused as the carrier for each batch handed to the playlist.
     */
    private Playlist playlist;
    private List<Track> trackList;
    private Album album;

    /**
     * isLoadOver becomes true once a load-more page comes back empty and then blocks
     * scroll-triggered loads; isLoading is true from sending a list request until its callback
     * runs.
     */
    private boolean isLoadOver = false;
    private boolean isLoading = false;
    private ProgressBar progressbar;
    private RelativeLayout.LayoutParams progressbarParams;
    private TranslateAnimation wishButtonShowAction;
    private Bitmap playBitMap;
    private Bitmap pauseBitMap;
    private LinearLayout clickButtonLayout;
    private ImageView clickMusicIcon;
    private View clickView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myprivate_wish_list);
        myprivatewishlist = (LeftSlideListView) findViewById(R.id.myprivatewishlist);
        myPrivateWishApdater = new MyPrivateWishApdater(this);
        myprivatewishlist.setAdapter(myPrivateWishApdater);
        myPrivateWishApdater.setOnClickButtonListener(this);
        myprivatewishlist.setOnItemClickListener(this);
        myprivatewishlist.setOnScrollListener(this);
        userInfo = JamendoApplication.getInstance().getUserInfo(this, 0);
        initPlayerParams();
        getWishList(0);
        aQuery.id(R.id.returnbtn).clicked(this, "finish");
    }

    private void initPlayerParams() {
        playlist = new Playlist();
        trackList = new ArrayList<Track>();
        album = HomeFragment.genAlbum();

        // A 2-pixel-high bar pinned to the bottom of its RelativeLayout parent; the inflated bar
        // is handed to WishPlayerEngineListener in startPlayer.
        progressbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
        progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);

        playBitMap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.music_play_icon);
        pauseBitMap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.music_pause_icon);
        progressbar = (ProgressBar) LayoutInflater.from(MyPrivateWishListActivity.this).inflate(R.layout.item_home_wish_progressbar, null);

        // Slides in from one parent width to the right over 300 ms and keeps its final position
        // because of setFillAfter.
        wishButtonShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        wishButtonShowAction.setDuration(300);
        wishButtonShowAction.setFillAfter(true);
    }


    public void startPlayer() {
        // The listener is set before the playlist is opened so that progress from the new playlist
        // reaches this screen's bar; since onStart calls this, every return to the screen reopens
        // the current playlist.
        JamendoApplication.getInstance().setPlayerEngineListener(new WishPlayerEngineListener(progressbar));
        JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
    }

    public void stopPlayer() {
        // Pauses rather than stops, then clears isPlaying and refreshes the adapter so the rows
        // are redrawn as not playing.
        HomeFragment.getPlayerEngine().pause();
        myPrivateWishApdater.isPlaying = false;
        myPrivateWishApdater.notifyDataSetChanged();
    }

    /**
     * 获取专属祝福列表
     */
    private void getWishList(final int operType) {
        // operType 0 is the first load, 1 reloads the current data, and 2 appends the next page;
        // all three read the page held in cp.
        String wishListUrl = Constant.URL.URL_MYWISH;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ui", userInfo.ui);
        params.put("tp", "private");
        params.put("cp", cp);
        // Set before the request so that onScrollStateChanged will not send a second page while
        // this one is pending; the callback clears it first, even on failure.
        isLoading = true;
        getAQuery().ajax(wishListUrl, params, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                isLoading = false;
                if (json == null) {
                    // A failed load-more rolls cp back, so the next idle scroll asks for the same
                    // page again: cp 3 fails, drops to 2, and the next request is 3 again.
                    if (operType == 2) {
                        cp--;
                    }
                    return;
                }
                HomeWishModel wishModel = gson.fromJson(json.toString(), HomeWishModel.class);
                boolean isClear = false;
                // A response whose rs is not "1" changes neither the adapter nor the tracks, and
                // cp keeps its advanced value.
                if (wishModel.rs.equals("1")) {
                    if (operType == 0) {
                        myPrivateWishApdater.setData(wishModel);
                        myPrivateWishApdater.notifyDataSetChanged();
                        // The empty view is registered only when the first load returns no wishes.
                        if (wishModel.list == null || wishModel.list.isEmpty()) {
                            myprivatewishlist.setEmptyView(findViewById(R.id.empty));
                        }
                    } else if (operType == 1) {
                        // On reload the adapter data is replaced only when the row count has
                        // changed, but the tracks are always rebuilt from scratch because isClear
                        // is set.
                        if (myPrivateWishApdater.getCount() != wishModel.list.size()) {
                            myPrivateWishApdater.setData(wishModel);
                            myPrivateWishApdater.notifyDataSetChanged();
                        }
                        isClear = true;
                    } else if (operType == 2) {  //加载更多
                        if (wishModel.list != null && !wishModel.list.isEmpty()) {
                            myPrivateWishApdater.addData(wishModel);
                            myPrivateWishApdater.notifyDataSetChanged();
                        } else {
                            // An empty page marks the end, and cp stays at that empty page's
                            // number.
                            isLoadOver = true;
                        }
                    }
                    // Runs after every successful response; for operTypes 0 and 2 the new tracks
                    // are appended after the existing ones.
                    reLoadBeforeWish(wishModel, isClear);
                } else {
                    System.out.println("HomePopularModelEEOER");
                }

            }
        }

        );

    }

    public void reLoadBeforeWish(HomeWishModel homeWishModel, boolean isClear) {
        if (homeWishModel != null && homeWishModel.list != null) {
            if (isClear) {
                trackList.clear();
                playlist.clearTracks();
            }
            // first is the index where this batch starts: with 10 tracks already held and 5 new
            // wishes, first is 10, the album gets tracks 10 to 14, and the playlist grows to 15
            // before it is reopened.
            int first = trackList.size();
            for (int i = 0; i < homeWishModel.list.size(); i++) {
                trackList.add(HomeFragment.wishToTrack(homeWishModel.list.get(i)));
            }
            album.setTracks(trackList.subList(first, trackList.size()).toArray(new Track[0]));
            playlist.addTracks(album);
            JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onLastItemVisible() {
        // Advances the page counter and appends the next page through operType 2.
        cp++;
        getWishList(2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the playlist index, which holds because tracks are
        // appended in the same order as the rows.
        int wishPosition = position;
        // Clicking the selected row only swaps this row's icon through its ViewHolder and flips
        // isPlaying, with no adapter refresh.
        if (wishPosition == myPrivateWishApdater.selectedPosition) {
            MyPrivateWishApdater.ViewHolder holder = (MyPrivateWishApdater.ViewHolder) view.getTag();
            if (myPrivateWishApdater.isPlaying) {
                holder.myprivatewishplayimg.setImageBitmap(pauseBitMap);
                HomeFragment.getPlayerEngine().pause();
            } else {
                holder.myprivatewishplayimg.setImageBitmap(playBitMap);
                HomeFragment.getPlayerEngine().play();
            }
            myPrivateWishApdater.isPlaying = !myPrivateWishApdater.isPlaying;
        } else {
            // For a different row, skipTo moves the engine to the track at the same index, and
            // notifyDataSetChanged redraws the rows with the new selectedPosition.
            myPrivateWishApdater.selectedPosition = wishPosition;
            HomeFragment.getPlayerEngine().skipTo(wishPosition);
            myPrivateWishApdater.isPlaying = true;
            myPrivateWishApdater.notifyDataSetChanged();
        }
    }


    /**
     * 删除我的愿望
     */
    public void deleteMyWish(final Wish wish) {
        String url = Constant.URL.URL_DELETE_MYWISH;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ui", userInfo.ui);
        // The server identifies the wish to delete by its bi value together with the user's ui.
        map.put("bi", wish.bi);
        getAQuery().ajax(url, map, JSONObject.class, new AjaxCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    showMsg("连接服务器失败，请检查网络");
                    return;
                }
                String rs;
                try {
                    rs = json.getString("rs");
                    if ("1".equals(rs)) {
                        // Only after the server confirms is the wish removed from the adapter's
                        // model; the playlist is then rebuilt from the remaining list with isClear
                        // true so that track indices match the rows again.
                        myPrivateWishApdater.getData().list.remove(wish);
                        reLoadBeforeWish(myPrivateWishApdater.getData(), true);
                        myPrivateWishApdater.notifyDataSetChanged();
                    } else {
                        MyPrivateWishListActivity.this.showMsg("删除专属祝福失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop: the player is reopened each time the screen becomes visible and
        // paused each time it is hidden.
        startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopPlayer();
    }

    @Override
    public void onClickButton(View view, Wish wish) {
        // Only the slide-out delete view is handled; clicks on any other button id are ignored.
        switch (view.getId()) {
            case R.id.sildedeleteview:
                deleteMyWish(wish);
                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // A page is requested only when the list comes to rest, no request is pending, the
                // end has not been reached and the last row is visible; for example, with 20 rows
                // and the last visible position at 19, cp is advanced and the next page is loaded.
                if (!isLoadOver && !isLoading) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        cp++;
                        getWishList(2);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
