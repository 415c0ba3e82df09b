/*
 * Shows a two-column grid of flowers fetched from the server and lets the user re-sort it or open
 * a flower's detail screen. onCreate wires the grid to a FlowerPageApdater, reads the category and
 * sort extras from the launching Intent, then calls getFlowers. getFlowers posts ui, cp, sc, cr,
 * ob and op to the flower URL and loads the parsed FlowerListModel into the adapter. Tapping one
 * of the three sort labels rewrites ob and op and fetches again, so initIntent must run before the
 * first fetch. Tapping an item starts FlowerDetailActivity with that Flower.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.adapter.FlowerPageApdater;
import com.torrivia.liu.domain.Flower;
import com.torrivia.liu.domain.FlowerListModel;
import com.torrivia.liu.fragment.HomeFragment;

import java.util.HashMap;

import org.json.JSONObject;

public class FlowerListActivity extends BaseActivity implements FlowerPageApdater.OnItemClickListener, View.OnClickListener {

    private GridView flowerlistgrid;
    private FlowerPageApdater flowerListApdater;
    private Gson gson = new Gson();
    /**
     * Reused across requests; getFlowers overwrites every key each time, so a re-sort sends the
     * latest ob and op.
     */
    private HashMap params;
    /**
     * Sent as cp; nothing in this class changes it, so every request asks with 1.
     */
    private int cp = 1;
    private String ui;
    private String cn;
    private String sc;
    private String cr;
    private String ob;
    private String op;
    private TextView flowerlistobzhonghe;
    private TextView flowerlistobxiaoliang;
    private TextView flowerlistobjiage;
    private TextView flowerlisttitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flower_list);
        flowerlistgrid = (GridView) findViewById(R.id.flowerlistgrid);
        // Each cell gets half the screen width less 15 pixels, by integer division; e.g. a
        // 1080-pixel screen gives (1080 - 15) / 2 = 532. MainActivity fills
        // HomeFragment.screenWidth from the display metrics at startup.
        flowerListApdater = new FlowerPageApdater(this, (HomeFragment.screenWidth - 15) / 2);
        flowerlistgrid.setAdapter(flowerListApdater);
        flowerListApdater.setOnItemClickListener(this);
        params = new HashMap();
        flowerlisttitle = (TextView) findViewById(R.id.flowerlisttitle);
        flowerlistobzhonghe = (TextView) findViewById(R.id.flowerlistobzhonghe);
        flowerlistobxiaoliang = (TextView) findViewById(R.id.flowerlistobxiaoliang);
        flowerlistobjiage = (TextView) findViewById(R.id.flowerlistobjiage);
        flowerlistobzhonghe.setOnClickListener(this);
        flowerlistobxiaoliang.setOnClickListener(this);
        flowerlistobjiage.setOnClickListener(this);
        initIntent();
        getFlowers();
        // AQuery binds the back button to finish by method name.
        aQuery.id(R.id.returnbtn).clicked(this, "finish");
    }

    private void initIntent() {
        Intent intent = getIntent();
        cn = intent.getStringExtra("cn");
        sc = intent.getStringExtra("sc");
        cr = intent.getStringExtra("cr");
        ob = intent.getStringExtra("ob");
        op = intent.getStringExtra("op");
        flowerlisttitle.setText(cn);
    }

    private void getFlowers() {
        getAQuery();
        params.put("ui", ui);
        params.put("cp", cp);
        params.put("sc", sc);
        params.put("cr", cr);
        params.put("ob", ob);
        params.put("op", op);
        String url = Constant.URL.URL_GET_FLOWER;
        getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    return;
                }
                FlowerListModel flowerListModel = gson.fromJson(json.toString(), FlowerListModel.class);
                // Only an rs of "1" updates the grid; any other value, or a null json, leaves the
                // previous list showing.
                if (flowerListModel.rs.equals("1")) {
                    flowerListApdater.setData(flowerListModel);
                    flowerListApdater.notifyDataSetChanged();
                    if (flowerListModel.list == null || flowerListModel.list.isEmpty()) {
                        // The empty placeholder is attached only when the list came back null or
                        // empty.
                        flowerlistgrid.setEmptyView(findViewById(R.id.empty));
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, Flower flower) {
        Intent intent = new Intent(this, FlowerDetailActivity.class);
        intent.putExtra("flower", flower);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // All three labels are reset to the plain colour first, so only the tapped one ends up
        // highlighted.
        flowerlistobzhonghe.setTextColor(getResources().getColor(R.color.telColor));
        flowerlistobxiaoliang.setTextColor(getResources().getColor(R.color.telColor));
        flowerlistobjiage.setTextColor(getResources().getColor(R.color.telColor));
        if (view.getId() == R.id.flowerlistobzhonghe) {
            ob = "综合";
        } else if (view.getId() == R.id.flowerlistobxiaoliang) {
            ob = "销量";
        } else if (view.getId() == R.id.flowerlistobjiage) {
            ob = "价格";
        }
        // Every sort tap forces this order value, whatever op came from the Intent.
        op = "升序";
        ((TextView) view).setTextColor(getResources().getColor(R.color.maincolor));
        getFlowers();
    }
}
