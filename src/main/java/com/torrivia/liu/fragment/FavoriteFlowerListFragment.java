/*
 * Shows the user's favorite flowers one page at a time, opens a flower's detail screen on tap, and
 * removes rows through messages the adapter posts to handler. Paging works like the comment list:
 * getListData posts ui and cp, and by operType (0 first load, 1 refresh from the top, 2 next page)
 * replaces or appends adapter data. cp, isLoading and the list mode are shared with onRefresh and
 * onLastItemVisible. A removal takes two messages: 200 stores the row index and passes that
 * flower's fd to the activity's collectTheInfo along with this handler, and a later 0 deletes the
 * row at the stored index.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.BaseActivity;
import com.torrivia.liu.activity.FlowerDetailActivity;
import com.torrivia.liu.adapter.FavoriteFlowerListApdater;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;
import com.torrivia.liu.domain.UserInfo;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class FavoriteFlowerListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,PullToRefreshBase.OnLastItemVisibleListener,View.OnLongClickListener,View.OnClickListener,AdapterView.OnItemClickListener {
    private Gson gson = new Gson();

    private PullToRefreshListView favoriteflowerlistview;
    private FavoriteFlowerListApdater favoriteFlowerListApdater;
    /**
     * Created anew on each long click; onClick dismisses the latest one.
     */
    private PopupWindow popupWindow;

    /**
     * Page number sent as cp. It is bumped before a next-page request, reset to 1 by a pull from
     * the top, and stepped back when a next-page request fails.
     */
    private int cp=1;
    /**
     * Set while a request is out, so neither onLastItemVisible nor a pull from the end sends
     * another.
     */
    private boolean isLoading;
    private String url;
    private AQuery aquery;
    private HashMap params;
    private UserInfo userInfo;
    /**
     * Holds the last parsed response, whatever page it came from.
     */
    private FlowerListModel flowerListModel;
    /**
     * Row index saved by message 200 and read by message 0; it keeps its last value between
     * removals.
     */
    private int tagIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.favorite_flower_list, null);
        url=Constant.URL.URL_MYFLOWER_FAVO;
        // User info is read once here. Every request sends its ui, so it has to be present before
        // the first load.
        userInfo= JamendoApplication.getInstance().getUserInfo(getActivity(),0);
        params=new HashMap();
        //初始化收藏列表控件
        favoriteflowerlistview=(PullToRefreshListView) view.findViewById(R.id.favoriteflowerlistview);
        favoriteflowerlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        favoriteflowerlistview.setOnRefreshListener(this);
        favoriteflowerlistview.setOnLastItemVisibleListener(this);
        favoriteflowerlistview.setOnItemClickListener(this);
        // The adapter gets handler so its rows can post the 200 message. The field initializer has
        // already built handler by the time onCreateView runs.
        favoriteFlowerListApdater=new FavoriteFlowerListApdater(getActivity(),handler);
        favoriteflowerlistview.setAdapter(favoriteFlowerListApdater);

        getAQuery();
        getListData(0);

        return view;
    }
    public AQuery getAQuery(){
        if (aquery==null){
            aquery = new AQuery(getActivity());}
        return aquery;
    }

    private void getListData(final int operType){
        getAQuery();
        // The reused params map has ui and cp overwritten on every call.
        params.put("ui",userInfo.ui);
        params.put("cp", cp);
        isLoading = true;
        aquery.ajax(url,params,JSONObject.class,new AjaxCallback<JSONObject>(){
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status){
                isLoading = false;
                if (json == null) {
                    // The next page is asked for again next time.
                    if (operType == 2) {
                        cp--;
                    }
                    favoriteflowerlistview.onRefreshComplete();
                    return;
                }
                flowerListModel = gson.fromJson(json.toString(),FlowerListModel.class);
                if (flowerListModel.rs.equals("1")){
                    // The first load replaces the adapter's data. An empty first page disables
                    // pulling and shows the empty view.
                    if (operType == 0){
                        favoriteFlowerListApdater.setData(flowerListModel);
                        favoriteFlowerListApdater.notifyDataSetChanged();
                        if (flowerListModel.list == null || flowerListModel.list.isEmpty()){
                            favoriteflowerlistview.setMode(PullToRefreshBase.Mode.DISABLED);
                            favoriteflowerlistview.setEmptyView(getView().findViewById(R.id.empty));
                        }
                    }else if (operType == 1){
                        // A refresh from the top replaces the data when the new list is null or
                        // its size differs from the rows shown, e.g. 8 rows shown and 7 returned
                        // after a removal. A same-size result is left as it is.
                        if (flowerListModel.list == null || favoriteFlowerListApdater.getCount() != flowerListModel.list.size()){
                            favoriteFlowerListApdater.setData(flowerListModel);
                            favoriteFlowerListApdater.notifyDataSetChanged();
                        }
                        favoriteflowerlistview.onRefreshComplete();
                    }else if (operType == 2){
                        // An empty next page ends paging. A message is shown, and
                        // MANUAL_REFRESH_ONLY makes onLastItemVisible return early from then on.
                        if (flowerListModel.list != null && !flowerListModel.list.isEmpty()){
                            favoriteFlowerListApdater.addData(flowerListModel);
                            favoriteFlowerListApdater.notifyDataSetChanged();
                            favoriteflowerlistview.onRefreshComplete();
                        }else {
                            showMsg("全部加载完毕");
                            favoriteflowerlistview.onRefreshComplete();
                            favoriteflowerlistview.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
                        }
                    }
                }else {
                    System.out.println("HomePopularModelEEOER");
                    favoriteflowerlistview.onRefreshComplete();
                }

            }
        });

    }
    @Override
    public void onLastItemVisible() {
        // No next page while one is on its way, or after the last one came.
        if (isLoading || favoriteflowerlistview.getMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
            return;
        }
        // With cp at 2 this asks for page 3; a failed reply puts cp back to 2.
        cp++;
        getListData(2);
    }
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
// Update the LastUpdatedLabel
        String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
// 进行下拉刷新和上拉加载更多的操作
        if (favoriteflowerlistview.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            cp = 1;
            getListData(1);
        } else if (isLoading) {
            favoriteflowerlistview.onRefreshComplete();
        } else {
            cp++;
            getListData(2);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Builds a full-screen popup holding one text view whose click closes it.
        View view= LayoutInflater.from(context).inflate(R.layout.one_text,null);
        TextView tv= (TextView) view.findViewById(R.id.one_tv);

        tv.setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Passes 0.2 to backgroundAlpha while the popup shows; the dismiss listener passes 1 once
        // it closes.
        backgroundAlpha(0.2f);//透明值
        popupWindow.showAtLocation(favoriteflowerlistview, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the popup's text view is handled; any other id does nothing.
        switch (v.getId()){
            case R.id.one_tv:
                popupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's Flower goes into the intent under the key flower for the detail activity.
        Flower flower= (Flower) parent.getItemAtPosition(position);
        Intent intent =new Intent(getActivity(),FlowerDetailActivity.class);
        intent.putExtra("flower",flower);
        startActivity(intent);
    }
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // what 0 deletes the row saved in tagIndex. what 200 saves msg.arg1 as the row index
            // and passes that row's fd, the value 1 and this handler to collectTheInfo. Any other
            // value is ignored.
            switch (msg.what){

                case 0:
                    favoriteFlowerListApdater.delete(tagIndex);
                    break;

                case 200:
                    tagIndex = msg.arg1;
                    // The cast requires the fragment's context to be a BaseActivity.
                    String id = ((Flower) favoriteFlowerListApdater.getItem(tagIndex)).fd;
                    ((BaseActivity) context).collectTheInfo(aquery,1,id,handler);
                    break;
            }
        }
    };

}
