/*
 * Lists wishes the current user has received, loading them page by page from the server and
 * appending more as the user reaches the end, and plays a chosen wish through the shared player
 * engine. getListData does all loading under an operation code: 0 is the first load, 1 a replacing
 * refresh, and 2 the next page appended. cp is the page number, and isLoading stops page loads
 * from overlapping. A row's play button either toggles pause and play for the selected row or
 * builds a new playlist from that row. The adapter's selectedPosition and isPlaying fields hold
 * the playback state. onStart attaches the player and onStop pauses it.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.WishReceiveListApdater;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.domain.WishHistory;
import com.torrivia.liu.domain.WishHistoryModel;
import com.torrivia.liu.listener.WishPlayerEngineListener;
import com.teleca.jamendo.JamendoApplication;
import com.teleca.jamendo.api.Album;
import com.teleca.jamendo.api.Playlist;
import com.teleca.jamendo.api.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WishReceiveListFragment extends BaseFragment
        implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener, WishReceiveListApdater.OnClickButtonListener{

    private PullToRefreshListView wishhistorylistview;
    private UserInfo userInfo;
    private WishReceiveListApdater wishReceiveListApdater;
    private AQuery aquery;
    private  HashMap params;
    private String url;
    /**
     * Page number sent as "cp". It is incremented before a next-page request and decremented again
     * if that request returns no JSON.
     */
    private int cp = 1;
    /**
     * Set before every request and cleared in the callback. onLastItemVisible and onRefresh check
     * it, so a second next-page request is not sent while one is pending.
     */
    private boolean isLoading = false;
    private Gson gson = new Gson();

    /**
     * trackList, album and playlist are reused for every wish played. reLoadBeforeWish clears and
     * refills them rather than creating new ones.
     */
    private List<Track> trackList;
    private Album album;
    private Playlist playlist;
    private ProgressBar progressbar;
    private TranslateAnimation wishButtonShowAction;
    private RelativeLayout.LayoutParams progressbarParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.wishhistory_list, null);
        // userInfo.ui is sent as the "ui" parameter with every list request.
        userInfo = JamendoApplication.getInstance().getUserInfo(getActivity(), 0);

        url = Constant.URL.URL_MYRECEIVE_WISH;
        params = new HashMap();

        wishhistorylistview = (PullToRefreshListView) view.findViewById(R.id.wishhistorylistview);
        // Only pulling from the end is allowed at first. onLastItemVisible also requires this
        // mode, so switching modes later stops automatic paging.
        wishhistorylistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        wishhistorylistview.setOnRefreshListener(this);
        wishhistorylistview.setOnLastItemVisibleListener(this);
        wishReceiveListApdater = new WishReceiveListApdater(getActivity());
        wishhistorylistview.setAdapter(wishReceiveListApdater);
        wishReceiveListApdater.setOnClickButtonListener(this);

        getAQuery();
        initPlayerParams();
        getListData(0);
        return view;
    }


    public AQuery getAQuery() {
        if (aquery == null) {
            aquery = new AQuery(getActivity());
        }
        return aquery;
    }

    /**
     * operType 0 sets the first page, 1 replaces the list after a refresh, and 2 appends the next
     * page. The callback's branches differ only in how they apply the result and which
     * pull-to-refresh mode they leave behind.
     */
    private void getListData(final int operType) {
        getAQuery();
        params.put("ui", userInfo.ui);
        params.put("cp", cp);
        isLoading = true;
        aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                isLoading = false;
                if (json == null) {
                    // Only a next-page load moved cp forward, so only that case steps it back. For
                    // example, cp at 3 after the increment returns to 2, and the same page is
                    // requested again next time.
                    if (operType == 2) {
                        cp--;
                    }
                    // The refresh indicator is closed on every path, failures included, so it does
                    // not stay spinning.
                    wishhistorylistview.onRefreshComplete();
                    return;
                }
                WishHistoryModel wishHistoryModel = gson.fromJson(json.toString(), WishHistoryModel.class);
                if (wishHistoryModel.rs.equals("1")) {
                    if (operType == 0) {
                        wishReceiveListApdater.setData(wishHistoryModel);
                        wishReceiveListApdater.notifyDataSetChanged();
                        // With no wishes at all, pulling is turned off and the layout's empty view
                        // is shown in place of the list.
                        if (wishHistoryModel.list == null || wishHistoryModel.list.isEmpty()) {
                            wishhistorylistview.setMode(PullToRefreshBase.Mode.DISABLED);
                            wishhistorylistview.setEmptyView(getView().findViewById(R.id.empty));
                        }
                    } else if (operType == 1) {
                        // A refresh only redraws when the item count changed. A response with the
                        // same number of items is treated as unchanged even if its contents
                        // differ.
                        if (wishReceiveListApdater.getCount() != wishHistoryModel.list.size()) {
                            wishReceiveListApdater.setData(wishHistoryModel);
                            wishReceiveListApdater.notifyDataSetChanged();
                        }
                        wishhistorylistview.onRefreshComplete();
                    } else if (operType == 2) {
                        // An empty next page marks the end. Switching to MANUAL_REFRESH_ONLY stops
                        // onLastItemVisible from asking for more.
                        if (wishHistoryModel.list != null && !wishHistoryModel.list.isEmpty()) {
                            wishReceiveListApdater.addData(wishHistoryModel);
                            wishReceiveListApdater.notifyDataSetChanged();
                            wishhistorylistview.onRefreshComplete();
                        } else {
                            showMsg("全部加载完毕");
                            wishhistorylistview.onRefreshComplete();
                            wishhistorylistview.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                        }
                    }
                } else {
                    // A result code other than "1" only logs and closes the indicator, leaving the
                    // list as it was.
                    System.out.println("HomePopularModelEEOER");
                    wishhistorylistview.onRefreshComplete();
                }
            }
        });
    }

    private void initPlayerParams(){
        playlist =new Playlist();
        trackList = new ArrayList<Track>();
        album = HomeFragment.genAlbum();

        // A full-width bar 2 pixels high, aligned to the bottom of its parent.
        progressbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2);
        progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);

        // This progress bar is handed to WishPlayerEngineListener in startPlayer.
        progressbar = (ProgressBar) LayoutInflater.from(getActivity()).inflate(R.layout.item_home_wish_progressbar, null);

        // Slides from one full parent width to the right (x from 1 to 0 relative to the parent)
        // with no vertical movement. It runs for 300 ms, and fillAfter keeps the final position
        // after it ends.
        wishButtonShowAction = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0
        );
        wishButtonShowAction.setDuration(300);
        wishButtonShowAction.setFillAfter(true);
    }

    @Override
    public void onLastItemVisible() {
        // Skips while a request is pending, or once the mode has moved away from PULL_FROM_END,
        // for example after the last page or an empty first load.
        if (isLoading || wishhistorylistview.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
            return;
        }
        cp++;
        getListData(2);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Shows the current date and time, abbreviated, as the indicator's last-updated label.
        String label = DateUtils.formatDateTime(
                getActivity().getApplicationContext(),
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(label);
        // A pull from the start resets to page 1 and replaces the list. A pull from the end while
        // loading just closes the indicator; otherwise it loads the next page, as
        // onLastItemVisible does.
        if (wishhistorylistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            cp = 1;
            getListData(1);
        } else if (isLoading) {
            wishhistorylistview.onRefreshComplete();
        } else {
            cp++;
            getListData(2);
        }
    }

    @Override
    public void onClickButton(View view, WishHistory wishHistory) {
        if(view.getId() == R.id.wishreceivewishyout){
            clickPlayButton(wishHistory,view);
        }
    }

    private void clickPlayButton(WishHistory wishHistory,View view){
        // selectedPosition marks the row currently loaded in the player. Tapping that row again
        // only flips between pause and play, without rebuilding the playlist.
        if(wishReceiveListApdater.selectedPosition == wishHistory.position){
            if(wishReceiveListApdater.isPlaying){
                JamendoApplication.getInstance().getPlayerEngineInterface().pause();
            }else{
                JamendoApplication.getInstance().getPlayerEngineInterface().play();
            }
            wishReceiveListApdater.isPlaying = !wishReceiveListApdater.isPlaying;
        }else{
            // A different row replaces the playlist first, then starts playback and records the
            // row as selected.
            reLoadBeforeWish(wishHistory);

            JamendoApplication.getInstance().getPlayerEngineInterface().play();
            wishReceiveListApdater.isPlaying = true;
            wishReceiveListApdater.selectedPosition = wishHistory.position;
        }
        // Redraws the rows so the adapter can reflect the new selectedPosition and isPlaying
        // values.
        wishReceiveListApdater.notifyDataSetChanged();
    }

    /**
     * Builds the track list from up to three parts of the wish, skipping any part whose id is null
     * or empty, and opens it in the player engine. The sbi part is added both first and last. A
     * wish with all three parts yields four tracks in the order sbi, bi, ebi, sbi, while a wish
     * with only bi yields one.
     */
    public void reLoadBeforeWish(WishHistory wishHistory){
        // Both lists are cleared so tracks from the previously played wish do not carry over.
        playlist.clearTracks();
        trackList.clear();
        if(wishHistory.sbi != null && !"".equals(wishHistory.sbi)){
            Wish wish = new Wish();
            wish.bi = wishHistory.sbi;
            wish.bn = wishHistory.sbn;
            // itl is set to 1 for every track, as in the other parts.
            wish.itl = 1;
            wish.fp = wishHistory.sfp;
            trackList.add(HomeFragment.wishToTrack(wish));
        }
        if(wishHistory.bi != null && !"".equals(wishHistory.bi)){
            Wish wish = new Wish();
            wish.bi = wishHistory.bi;
            wish.bn = wishHistory.bn;
            wish.itl = 1;
            wish.fp = wishHistory.fp;
            trackList.add(HomeFragment.wishToTrack(wish));
        }
        if(wishHistory.ebi != null && !"".equals(wishHistory.ebi)){
            Wish wish = new Wish();
            wish.bi = wishHistory.ebi;
            wish.bn = wishHistory.ebn;
            wish.itl = 1;
            wish.fp = wishHistory.efp;
            trackList.add(HomeFragment.wishToTrack(wish));
        }
        if(wishHistory.sbi != null && !"".equals(wishHistory.sbi)){
            Wish wish = new Wish();
            wish.bi = wishHistory.sbi;
            wish.bn = wishHistory.sbn;
            wish.itl = 1;
            wish.fp = wishHistory.sfp;
            trackList.add(HomeFragment.wishToTrack(wish));
        }
        // The album's tracks are replaced by the new array, and the album is then added to the
        // emptied playlist.
        album.setTracks(trackList.toArray(new Track[0]));
        playlist.addTracks(album);

        JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
    }

    public void startPlayer() {
        // Attaches a listener that drives the progress bar, then opens whatever playlist is
        // currently built. No play call is made here.
        JamendoApplication.getInstance().setPlayerEngineListener(new WishPlayerEngineListener(progressbar));
        JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
    }

    public void stopPlayer(){
        // Pauses only if the adapter marks a wish as playing. isPlaying itself is left unchanged.
        if(wishReceiveListApdater.isPlaying)
            JamendoApplication.getInstance().getPlayerEngineInterface().pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so every return to it re-attaches its listener and
        // playlist to the shared engine.
        startPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayer();
    }
}
