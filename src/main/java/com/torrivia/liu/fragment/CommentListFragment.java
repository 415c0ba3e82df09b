/*
 * Shows a comment list one page at a time for the item whose fd the host activity's intent
 * carries, filtered by the status in the fragment's arguments. Tapped comment images open in a
 * full-screen pager. onCreateView wires the pull list and adapter, then asks for the first page.
 * getCommentList posts fd, se and cp, and its callback replaces, refreshes or appends adapter data
 * by operType: 0 is the first load, 1 a refresh from the top, 2 the next page. cp and isLoading
 * are shared by onRefresh, onLastItemVisible and the callback, and the list's mode records whether
 * more pages may still be asked for.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.CommentListApdater;
import com.torrivia.liu.domain.FlowerCommentListModel;
import com.torrivia.liu.view.imageshower.ViewPagerImagesActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentListFragment extends BaseFragment implements AdapterView.OnItemClickListener,com.torrivia
.liu.adapter.CommentListApdater.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener {
    private Gson gson = new Gson();
    private PullToRefreshListView commentlistview;
    private CommentListApdater commentListApdater;
    private LinearLayout.LayoutParams commentImgParams;
    /**
     * Page number sent as cp. It is bumped before each next-page request, reset to 1 by a pull
     * from the top, and stepped back when a next-page request fails.
     */
    private int cp = 1;
    /**
     * True from the moment a request is sent until its callback runs, so no second next-page
     * request goes out meanwhile.
     */
    private boolean isLoading = false;
    private AQuery aquery;
    /**
     * One map reused for every request; each call overwrites the fd, se and cp keys.
     */
    private HashMap params;
    private String url;
    private String status;
    private String fd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.comment_list, null);

        url=Constant.URL.URL_DOMAIN_GETCOMMENT;
        status=getArguments().getString("status");
        params=new HashMap();
        //初始化评论列表控件
        commentlistview=(PullToRefreshListView) view.findViewById(R.id.commentlistview);
        // Only pulling from the end is allowed at first. The callback later switches to DISABLED
        // or MANUAL_REFRESH_ONLY, and either one also stops onLastItemVisible from paging.
        commentlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentlistview.setOnRefreshListener(this);
        commentlistview.setOnLastItemVisibleListener(this);
        // Square side for each comment image: with a screen width of 1080 it is (1080 - 180) / 4 =
        // 225 pixels, plus a 30 pixel right margin.
        int commentImgWidth = (HomeFragment.screenWidth - 180) / 4;
       commentImgParams = new LinearLayout.LayoutParams(
                commentImgWidth,
                commentImgWidth);
        commentImgParams.rightMargin = 30;
       commentlistview.setOnItemClickListener(this);
        commentListApdater=new CommentListApdater(getActivity(), commentImgParams);
        commentListApdater.setOnItemClickListener(this);
        commentlistview.setAdapter(commentListApdater);

        // initIntent must run before the first request, or fd would be sent as null.
        initIntent();
        getAQuery();
        getCommentList(0);
        return view;
    }
    /**
     * Creates the AQuery for this fragment's activity on first use and returns the same one
     * afterwards.
     */
    public AQuery getAQuery(){
        if (aquery==null){
        aquery = new AQuery(getActivity());}
        return aquery;
    }


    private void getCommentList(final int operType){
        getAQuery();
        params.put("fd", fd);
        params.put("se", status);
        params.put("cp", cp);
        isLoading = true;
        aquery.ajax(url,params, JSONObject.class, new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status){
                isLoading = false;
                // A failed request ends the pull and takes back the page it advanced to.
                if (json == null) {
                    if (operType == 2) {
                        cp--;
                    }
                    commentlistview.onRefreshComplete();
                    return;
                }
                FlowerCommentListModel commentListModel = gson.fromJson(json.toString(), FlowerCommentListModel.class);
                // Only rs "1" updates the list; any other result is logged and ends the pull, and the
                // list stays as it was.
                if (commentListModel.rs.equals("1")){
                    // The first load replaces whatever the adapter holds. An empty first page
                    // turns off pulling and shows the layout's empty view.
                    if (operType == 0){
                        commentListApdater.setData(commentListModel);
                        commentListApdater.notifyDataSetChanged();
                        if (commentListModel.list == null || commentListModel.list.isEmpty()){
                            commentlistview.setMode(PullToRefreshBase.Mode.DISABLED);
                            commentlistview.setEmptyView(getView().findViewById(R.id.empty));
                        }
                    }else if (operType == 1){
                        // A refresh from the top swaps the data in only when the row count
                        // changed, e.g. 10 shown and 11 returned. A same-size result is not
                        // redrawn.
                        if (commentListApdater.getCount() != commentListModel.list.size()){
                            commentListApdater.setData(commentListModel);
                            commentListApdater.notifyDataSetChanged();
                        }
                        commentlistview.onRefreshComplete();
                    }else if (operType == 2){
                        // An empty next page means every page has come. The mode moves to
                        // MANUAL_REFRESH_ONLY, so onLastItemVisible returns early from then on.
                        if (commentListModel.list != null && !commentListModel.list.isEmpty()){
                            commentListApdater.addData(commentListModel);
                            commentListApdater.notifyDataSetChanged();
                            commentlistview.onRefreshComplete();
                        }else {
                            showMsg("全部加载完毕");
                            commentlistview.onRefreshComplete();
                            commentlistview.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                        }
                    }
                }else {
                    System.out.println("HomePopularModelEEOER");
                    commentlistview.onRefreshComplete();
                }

            }
        });

    }

    private void initIntent() {
        Intent intent=getActivity().getIntent();
        fd=intent.getStringExtra("fd");
    }

    /**
     * Row taps do nothing here; image taps arrive through the adapter's own listener below.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemClick(View view,ArrayList commentImgs,int currentitem) {
        Intent intent =new Intent(getActivity(),ViewPagerImagesActivity.class);
        intent.putExtra("images",commentImgs);
        intent.putExtra("currentitem",currentitem);
        startActivity(intent);
    }

    @Override
    public void onLastItemVisible() {
        // Reaching the last row advances the page before fetching, the same as a pull from the
        // end, unless a page is still on its way or all pages have come.
        if (isLoading || commentlistview.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
            return;
        }
        // With cp at 3 this asks for page 4; if the request fails, the callback sets cp back to 3.
        cp++;
        getCommentList(2);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
// Update the LastUpdatedLabel
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

// 进行下拉刷新和上拉加载更多的操作
        if (commentlistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            cp = 1;
            getCommentList( 1);
        } else if (isLoading) {
            commentlistview.onRefreshComplete();
        } else {
            cp++;
            getCommentList(2);
        }
    }

}
