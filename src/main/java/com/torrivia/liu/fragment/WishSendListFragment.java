/*
 * Shows the user's sent wishes in a paged pull-to-refresh list loaded from the server, and lets
 * each row be played, forwarded or expanded into per-receiver details. onCreateView wires the list
 * and adapter, prepares the player objects and requests the first page. onRefresh and
 * onLastItemVisible then share the page counter cp and the isLoading flag to drive getListData
 * with an operation code. Row buttons reach onClickButton, which dispatches by view id. Playback
 * state lives on the adapter, and onStart and onStop attach the player listener or pause playback.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.WishSendOneActivity;
import com.torrivia.liu.adapter.WishSendListApdater;
import com.torrivia.liu.adapter.WishSendListApdater.OnClickButtonListener;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.domain.Wish;
import com.torrivia.liu.domain.WishHistory;
import com.torrivia.liu.domain.WishHistory.Receive;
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

public class WishSendListFragment extends BaseFragment implements OnRefreshListener<ListView>,
		OnLastItemVisibleListener, OnClickButtonListener {

	private UserInfo userInfo;
	private PullToRefreshListView wishhistorylistview;
	private WishSendListApdater wishHistoryListApdater;
	/**
	 * Page number sent as "cp". It starts at 1, is reset to 1 by a header pull, is raised before
	 * each append request, and is lowered again if an append gets no response.
	 */
	private int cp = 1;
	/**
	 * True from sending a request until its callback runs. It keeps a second append from starting
	 * while one is in flight.
	 */
	private boolean isLoading = false;
	private AQuery aquery;
	private String url;
	/**
	 * One map is reused for every request, so each call overwrites "ui" and "cp" rather than
	 * building new parameters.
	 */
	private HashMap params;
	private Gson gson = new Gson();
	/**
	 * The track list, playlist and album are created once in initPlayerParams and refilled by
	 * reLoadBeforeWish for each wish played.
	 */
	private List<Track> trackList;
	private Playlist playlist;
	private Album album;
	private TranslateAnimation wishButtonShowAction;
	private ProgressBar progressbar;
	private RelativeLayout.LayoutParams progressbarParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.wishhistory_list, null);
		userInfo = JamendoApplication.getInstance().getUserInfo(getActivity(), 0);

		url = Constant.URL.URL_MYSEND_WISH;
		params = new HashMap();

		this.wishhistorylistview = (PullToRefreshListView) view.findViewById(R.id.wishhistorylistview);
		// Only pulling from the footer is enabled, so a pull loads further pages.
		wishhistorylistview.setMode(Mode.PULL_FROM_END);
		wishhistorylistview.setOnRefreshListener(this);
		wishhistorylistview.setOnLastItemVisibleListener(this);
		wishHistoryListApdater = new WishSendListApdater(getActivity());

		wishhistorylistview.setAdapter(wishHistoryListApdater);
		wishHistoryListApdater.setOnClickButtonListener(this);
		getAQuery();
		initPlayerParams();
		// Operation 0 is the first load and replaces the adapter data.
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
	 * operType selects how a successful page is applied: 0 sets the first page, 1 reloads page
	 * one, and 2 appends the next page.
	 */
	private void getListData(final int operType) {
		getAQuery();
		params.put("ui", userInfo.ui);
		params.put("cp", cp);
		isLoading = true;
		aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				isLoading = false;
				// A failed request ends the pull and takes back the page number it advanced.
				if (json == null) {
					if (operType == 2) {
						cp = cp - 1;
					}
					wishhistorylistview.onRefreshComplete();
					return;
				}
				// Gson maps the whole JSON reply onto WishHistoryModel, and an rs of "1" marks a
				// successful reply.
				WishHistoryModel wishHistoryModel = gson.fromJson(json.toString(), WishHistoryModel.class);
				if (wishHistoryModel.rs.equals("1")) {
					if (operType == 0) {
						wishHistoryListApdater.setData(wishHistoryModel);
						wishHistoryListApdater.notifyDataSetChanged();
						// An empty first page disables pulling and shows the empty view. A null
						// list is checked here and in the append branch, while the refresh branch
						// calls list methods directly.
						if (wishHistoryModel.list == null || wishHistoryModel.list.isEmpty()) {
							wishhistorylistview.setMode(Mode.DISABLED);
							wishhistorylistview.setEmptyView(getView().findViewById(R.id.empty));
						}
					} else if (operType == 1) {
						// A reload replaces the rows only when the count differs. For example, 20
						// rows from two pages against a page-one list of 10 are replaced, but 10
						// shown against 10 returned are kept even if their contents changed.
						if (wishHistoryListApdater.getCount() != wishHistoryModel.list.size()) {
							wishHistoryListApdater.setData(wishHistoryModel);
							wishHistoryListApdater.notifyDataSetChanged();
						}
						wishhistorylistview.onRefreshComplete();
					} else if (operType == 2) {
						if (wishHistoryModel.list != null && !wishHistoryModel.list.isEmpty()) {
							wishHistoryListApdater.addData(wishHistoryModel);
							wishHistoryListApdater.notifyDataSetChanged();
							wishhistorylistview.onRefreshComplete();
						} else {
							showMsg("全部加载完毕");
							wishhistorylistview.onRefreshComplete();
							// An empty page means there is nothing more to load.
							// Manual-refresh-only mode stops pull gestures and onLastItemVisible from
							// requesting further pages.
							wishhistorylistview.setMode(Mode.MANUAL_REFRESH_ONLY);
						}
					}
				} else {
					System.out.println("HomePopularModelEEOER");
					wishhistorylistview.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onLastItemVisible() {
		// The page number is advanced before the request, so each time the last row becomes
		// visible, the following page is fetched, unless a page is still on its way or pulling
		// from the end is off because all pages have come.
		if (isLoading || wishhistorylistview.getMode() != Mode.PULL_FROM_END) {
			return;
		}
		// For example, after page 1 is shown, cp becomes 2 and page 2 is requested as an append.
		cp = cp + 1;
		getListData(2);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The pull header shows when it was last pulled, as an abbreviated date and time.
		String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// A header pull restarts at page one, and a footer pull appends the next page, or only
		// ends while a page is still on its way.
		if (wishhistorylistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			cp = 1;
			getListData(1);
		} else if (isLoading) {
			wishhistorylistview.onRefreshComplete();
		} else {
			cp = cp + 1;
			getListData(2);
		}

	}

	@Override
	public void onClickButton(View v, WishHistory wishHistory) {
		// The adapter forwards every row button here, and the view id selects the action.
		if (v.getId() == R.id.wishsendtransbtn) {
			transferSend(wishHistory);
		} else if (v.getId() == R.id.wishsendwishyout) {
			clickPlayButton(wishHistory, v);
		} else if (v.getId() == R.id.wishsendviewdetail) {
			viewReceiverDetail(v, wishHistory);
		}
	}

	private void viewReceiverDetail(View v, WishHistory wishHistory) {
		// cl holds the receivers of this wish. Without any, only a message is shown.
		if (wishHistory.cl == null || wishHistory.cl.isEmpty()) {
			showMsg("没有祝福详情");
			return;
		}
		// The row's detail container is found three parents above the tapped button, and the
		// button bar two parents up is hidden in its place, so this depends on the row layout's
		// nesting.
		LinearLayout wishsenddetailyout = (LinearLayout) ((LinearLayout) v.getParent().getParent().getParent())
				.findViewById(R.id.wishsenddetailyout);
		wishsenddetailyout.setVisibility(View.VISIBLE);
		// The old receiver rows are cleared first, so that tapping again does not add duplicates.
		wishsenddetailyout.removeAllViews();
		((LinearLayout) v.getParent().getParent()).setVisibility(View.GONE);
		for (int i = 0; i < wishHistory.cl.size(); i++) {
			Receive receive = wishHistory.cl.get(i);
			LinearLayout divView = (LinearLayout) View.inflate(getActivity(), R.layout.wish_receiver_detail, null);
			((TextView) divView.findViewById(R.id.receiverdetailname)).setText(receive.nm);
			((TextView) divView.findViewById(R.id.receiverdetailphone)).setText(receive.ph);
			((TextView) divView.findViewById(R.id.receiverdetailtimelenght)).setText("接听: " + receive.tl + "秒");
			((TextView) divView.findViewById(R.id.receiverdetailstatus)).setText(receive.su);
			// A receiver whose answered time is "0" seconds has its status drawn in the main
			// color.
			if ("0".equals(receive.tl)) {
				((TextView) divView.findViewById(R.id.receiverdetailstatus)).setTextColor(getResources().getColor(
						R.color.maincolor));
			}
			wishsenddetailyout.addView(divView);
		}
	}

	private void initPlayerParams() {
		playlist = new Playlist();
		trackList = new ArrayList<Track>();
		album = HomeFragment.genAlbum();
		// The progress bar spans the full width, is 2 pixels high and sits at the bottom of its
		// parent.
		progressbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		progressbarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressbarParams.addRule(RelativeLayout.ALIGN_BOTTOM);
		progressbar = (ProgressBar) LayoutInflater.from(getActivity()).inflate(R.layout.item_home_wish_progressbar,
				null);

		// Slides a view in from one parent width to the right to its place over 300 ms, and
		// fillAfter keeps it at the end position.
		wishButtonShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f);
		wishButtonShowAction.setDuration(300);
		wishButtonShowAction.setFillAfter(true);
	}

	private void clickPlayButton(WishHistory wishHistory, View view) {
		// Tapping the row already selected toggles between pause and play. Another row rebuilds
		// the playlist from that wish and starts it, and the adapter is notified so the rows
		// redraw their buttons.
		if (wishHistoryListApdater.selectedPosition == wishHistory.position) {
			if (wishHistoryListApdater.isPlaying) {
				JamendoApplication.getInstance().getPlayerEngineInterface().pause();
			} else {
				JamendoApplication.getInstance().getPlayerEngineInterface().play();
			}
			wishHistoryListApdater.isPlaying = !wishHistoryListApdater.isPlaying;
		} else {
			reLoadBeforeWish(wishHistory);
			JamendoApplication.getInstance().getPlayerEngineInterface().play();
			wishHistoryListApdater.isPlaying = true;
			wishHistoryListApdater.selectedPosition = wishHistory.position;
		}
		wishHistoryListApdater.notifyDataSetChanged();
	}

	/**
	 * Clears the shared playlist and builds up to four tracks: the start part (sbi), the main part
	 * (bi), the end part (ebi), then the start part again. A part is skipped when its id is null
	 * or empty. For example, all three ids set give four tracks, and only bi set gives one.
	 */
	public void reLoadBeforeWish(WishHistory wishHistory) {
		playlist.clearTracks();
		trackList.clear();
		if (wishHistory.sbi != null && !"".equals(wishHistory.sbi)) {
			Wish swish = new Wish();
			swish.bi = wishHistory.sbi;
			swish.bn = wishHistory.sbn;
			swish.itl = 1;
			swish.fp = wishHistory.sfp;
			trackList.add(HomeFragment.wishToTrack(swish));
		}
		if (wishHistory.bi != null && !"".equals(wishHistory.bi)) {
			Wish w = new Wish();
			w.bi = wishHistory.bi;
			w.bn = wishHistory.bn;
			w.itl = 1;
			w.fp = wishHistory.fp;
			trackList.add(HomeFragment.wishToTrack(w));
		}
		if (wishHistory.ebi != null && !"".equals(wishHistory.ebi)) {
			Wish ew = new Wish();
			ew.bi = wishHistory.ebi;
			ew.bn = wishHistory.ebn;
			ew.itl = 1;
			ew.fp = wishHistory.efp;
			trackList.add(HomeFragment.wishToTrack(ew));
		}
		if (wishHistory.sbi != null && !"".equals(wishHistory.sbi)) {
			Wish swish = new Wish();
			swish.bi = wishHistory.sbi;
			swish.bn = wishHistory.sbn;
			swish.itl = 1;
			swish.fp = wishHistory.sfp;
			trackList.add(HomeFragment.wishToTrack(swish));
		}

		// The tracks are put on the album, which is added to the playlist that the player engine
		// then opens.
		album.setTracks(trackList.toArray(new Track[0]));
		playlist.addTracks(album);
		JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
	}

	private void transferSend(WishHistory wishHistory) {
		Intent intent = new Intent(getActivity(), WishSendOneActivity.class);
		// Each part becomes an extra, or null when its id is empty (see toWish). Only the start
		// part carries a ci value, taken from sci.
		intent.putExtra("swish", toWish(wishHistory.sbi, wishHistory.sbn, wishHistory.sfp, wishHistory.sci));
		intent.putExtra("wish", toWish(wishHistory.bi, wishHistory.bn, wishHistory.fp, null));
		intent.putExtra("ewish", toWish(wishHistory.ebi, wishHistory.ebn, wishHistory.efp, null));
		startActivity(intent);
	}

	/**
	 * Returns null for a missing or empty id, so that callers can pass absent parts through
	 * unchanged.
	 */
	private Wish toWish(String bi, String bn, String fp, String ci) {
		if (bi == null || "".equals(bi)) {
			return null;
		}
		Wish wish = new Wish();
		wish.bi = bi;
		wish.bn = bn;
		wish.fp = fp;
		wish.ci = ci;
		return wish;
	}

	public void startPlayer() {
		// The listener receives the progress bar, and the current playlist is reopened. It is
		// empty until a wish has first been played.
		JamendoApplication.getInstance().setPlayerEngineListener(new WishPlayerEngineListener(progressbar));
		JamendoApplication.getInstance().getPlayerEngineInterface().openPlaylist(playlist);
	}

	public void stopPlayer() {
		// Pauses only when the adapter marks playback as running. The flag itself is left
		// unchanged, so the row still shows as playing.
		if (wishHistoryListApdater.isPlaying) {
			JamendoApplication.getInstance().getPlayerEngineInterface().pause();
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
