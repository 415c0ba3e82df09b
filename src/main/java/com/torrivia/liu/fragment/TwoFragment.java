/*
 * Shows a flower shop screen with two small grids of fixed category labels built in memory, plus a
 * main grid filled with one page of flowers fetched from the server when the view is created.
 * Tapping a flower opens FlowerDetailActivity with that Flower. Tapping a category opens
 * FlowerListActivity with filter extras chosen from the label text. The fragment is the click
 * listener for all three grids, and onItemClick(AdapterView...) picks out category taps by
 * checking for NoScrollGridView. The labels in the two build methods must match those in the click
 * handler exactly, because the handler compares them by string equality.
 */
package com.torrivia.liu.fragment;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.activity.FlowerDetailActivity;
import com.torrivia.liu.activity.FlowerListActivity;
import com.torrivia.liu.adapter.FlowerListMiddleApdater;
import com.torrivia.liu.adapter.FlowerListTopApdater;
import com.torrivia.liu.adapter.FlowerPageApdater;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;
import com.torrivia.liu.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 鲜花
 */
public class TwoFragment extends BaseFragment implements FlowerPageApdater.OnItemClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Shared by the AJAX callback to turn the response JSON into a FlowerListModel.
     */
    private Gson gson = new Gson();
    /**
     * Created lazily by getAQuery, which getFlowers calls first, so this is non-null before ajax
     * is used.
     */
    private AQuery aquery;
    private String ui ;
    /**
     * Page number sent as "cp". Nothing in this fragment changes it, so only page 1 is requested.
     */
    private int cp = 1;

    private GridView flowerlistrecycler;
    private FlowerPageApdater flowerListApdater;
    /**
     * Reused request parameters. Each getFlowers call overwrites the "ui" and "cp" keys rather
     * than adding new ones.
     */
    private HashMap params;

    private NoScrollGridView flowerheadergridview;
    private FlowerListMiddleApdater flowerListMiddleApdater;

    private NoScrollGridView flowermiddlegridview;
    private FlowerListTopApdater flowerListTopApdater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_two, null);
        flowerlistrecycler = (GridView) view.findViewById(R.id.flowerlistrecycler);
        params = new HashMap();
        // Each cell is half the screen minus a 15-unit gap, using integer division: a screenWidth
        // of 1080 gives (1080 - 15) / 2 = 532.
        flowerListApdater = new FlowerPageApdater(getActivity(),(HomeFragment.screenWidth - 15)/2);
        flowerlistrecycler.setAdapter(flowerListApdater);
        flowerListApdater.setOnItemClickListener(this);

        flowerheadergridview = (NoScrollGridView) view.findViewById(R.id.flowerheadergridview);
        flowerListTopApdater = new FlowerListTopApdater(getActivity());
        flowerheadergridview.setAdapter(flowerListTopApdater);
        // Both category grids share this fragment as their AdapterView listener, and the second
        // onItemClick handles them together.
        flowerheadergridview.setOnItemClickListener(this);

        flowermiddlegridview = (NoScrollGridView) view.findViewById(R.id.flowermiddlegridview);
        flowerListMiddleApdater = new FlowerListMiddleApdater(getActivity());
        flowermiddlegridview.setAdapter(flowerListMiddleApdater);
        flowermiddlegridview.setOnItemClickListener(this);

        // The category grids are filled synchronously from fixed lists, while getFlowers only
        // starts an asynchronous request, so the view is returned before any flowers arrive.
        getTopCategory();
        getMiddleCategory();
        getFlowers();
        return view;
    }

    //load products
    private void getFlowers() {
        getAQuery();
        params.put("ui", ui);
        params.put("cp", cp);
        String url = Constant.URL.URL_FIRST_FLOWER;
        aquery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json,
                                 AjaxStatus status) {
                // A null JSON object means the request gave no usable response, and the grid keeps
                // whatever it already shows.
                if (json == null) {
                    return;
                }
                FlowerListModel flowerListModel = gson.fromJson(json.toString(), FlowerListModel.class);
                // Only a result code of "1" replaces the adapter data. Any other code is ignored
                // without feedback.
                if (flowerListModel.rs.equals("1")) {
                    flowerListApdater.setData(flowerListModel);
                    flowerListApdater.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the top grid's four labels locally. Only the cn field is set on each Category, so the
     * adapter gets no other fields from here.
     */
    private void getTopCategory(){
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.list = new ArrayList<Category>();
        Category aiqing = new Category();
        aiqing.cn = "爱情";
        categoryModel.list.add(aiqing);
        Category youqing = new Category();
        youqing.cn = "友情";
        categoryModel.list.add(youqing);
        Category shengri = new Category();
        shengri.cn = "生日";
        categoryModel.list.add(shengri);
        Category weiwen = new Category();
        weiwen.cn = "慰问";
        categoryModel.list.add(weiwen);

        flowerListTopApdater.setData(categoryModel);
        flowerListTopApdater.notifyDataSetChanged();
    }

    /**
     * Same pattern as getTopCategory, for the middle grid's four labels.
     */
    private void getMiddleCategory(){
        CategoryModel categoryModel = new CategoryModel();
        categoryModel.list = new ArrayList<Category>();
        Category shangwu = new Category();
        shangwu.cn = "商务用花";
        categoryModel.list.add(shangwu);
        Category jiating = new Category();
        jiating.cn = "家庭用花";
        categoryModel.list.add(jiating);
        Category liwu = new Category();
        liwu.cn = "礼物用花";
        categoryModel.list.add(liwu);
        Category penzai = new Category();
        penzai.cn = "盆栽绿植";
        categoryModel.list.add(penzai);

        flowerListMiddleApdater.setData(categoryModel);
        flowerListMiddleApdater.notifyDataSetChanged();
    }


    /**
     * Lazy creation bound to the hosting activity, so it must be called while the fragment is
     * attached.
     */
    public AQuery getAQuery() {
        if (aquery == null) {
            aquery = new AQuery(getActivity());
        }
        return aquery;
    }

    @Override
    public void onItemClick(View view, Flower flower) {
        Intent intent = new Intent(getActivity(),FlowerDetailActivity.class);
        // Passing a Flower to putExtra compiles only because Flower is Serializable or Parcelable.
        intent.putExtra("flower",flower);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Only the two NoScrollGridView category grids reach here. The main flower grid reports
        // clicks through FlowerPageApdater's own listener instead.
        if(adapterView instanceof NoScrollGridView){
            Category category = (Category) adapterView.getItemAtPosition(position);
            Intent intent = null;
            // The four top labels pass the label itself as "sc", so tapping 生日 sends sc=生日.
            if(category.cn.equals("爱情")){
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc",category.cn);
            }else if(category.cn.equals("友情")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc",category.cn);
            }else if(category.cn.equals("生日")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc",category.cn);
            }else if(category.cn.equals("慰问")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc",category.cn);
            }else if(category.cn.equals("商务用花")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc", "商务");
            }else if(category.cn.equals("家庭用花")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc", "家庭");
            }else if(category.cn.equals("礼物用花")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("sc","礼物");
            }else if(category.cn.equals("盆栽绿植")) {
                intent = new Intent(getActivity(),FlowerListActivity.class);
                intent.putExtra("cr","绿植盆栽");
            }
            // Every branch also sends the unchanged label as "cn", alongside whichever filter key
            // it chose.
            intent.putExtra("cn",category.cn);
            startActivity(intent);
        }
    }

}
