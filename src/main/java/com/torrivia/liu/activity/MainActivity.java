/*
 * Runs as a startup screen that logs in with saved credentials, records the screen size and
 * fetches the home page data before opening HomeActivity. initView starts a background task that
 * fires autoLogin and five requests. Four of them store their parsed models in public static
 * fields, and checkVersion sets hasNewVersion. Each of those five callbacks calls closeStartView,
 * whose counter opens the home screen when it reaches five, so adding or removing a request means
 * changing that count. The autoLogin reply is not counted and may arrive after the switch.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.Category;
import com.torrivia.liu.domain.CategoryModel;
import com.torrivia.liu.domain.ClassicsCategoryModel;
import com.torrivia.liu.domain.HomeWishModel;
import com.torrivia.liu.domain.ImageadvertModel;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.fragment.HomeFragment;
import com.torrivia.liu.utils.ResUtils;
import com.torrivia.liu.utils.StringUtils;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主要记载网络请求数据
 */
public class MainActivity extends BaseActivity {

    private UserInfo userInfo;
    private Gson gson = new Gson();
    /**
     * Static so it outlives this activity; stays null when its request returns no JSON.
     */
    public static ImageadvertModel imageadvertModel;
    public static HomeWishModel homeWishModel;
    public static CategoryModel categoryModel;
    public static ClassicsCategoryModel classicsCategoryModel;
    /**
     * Counts finished startup requests; closeStartView is synchronized so callbacks arriving
     * together cannot lose an increment.
     */
    public int loadCount = 0;
    public static boolean hasNewVersion = false;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.main_layout);

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                autoLogin();
                // autoLogin only queues its request, so this read does not wait for its reply.
                userInfo = JamendoApplication.getInstance().getUserInfo(MainActivity.this, 1);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // FlowerListActivity sizes its grid cells from screenWidth.
                HomeFragment.screenWidth = dm.widthPixels;
                HomeFragment.screenHeight = dm.heightPixels;
                getTopCategory();
                getMiddleCategory();
                getBottomCategory();
                getBottomWish();
                checkVersion();
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
            }
        }.execute();

    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        String userName = (String) ResUtils.getSharedPreferencesValue(this, "jrhuserName", "");
        // Holds the MD5 hash saved by LoginActivity, so it is sent as pw without hashing again.
        String passWord = (String) ResUtils.getSharedPreferencesValue(this, "jrhpassword", "");
        // Both must be non-empty; otherwise no request is made.
        if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(passWord)) {
            String url = Constant.URL.URL_AUTO_LOGIN;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ln", userName);
            params.put("pw", passWord);
            new AQuery(getApplicationContext()).ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (json != null) {
                        UserInfo userInfo = gson.fromJson(json.toString(), UserInfo.class);
                        if ("1".equals(userInfo.rs)) {
                            JamendoApplication.getInstance().setUserInfo(userInfo);
                        }
                    }
                }
            });
        }
    }

    private synchronized void closeStartView() {
        loadCount++;
        // Example: the fifth callback raises loadCount from 4 to 5 and opens the home screen once;
        // a sixth call would reach 6 and do nothing.
        if (loadCount == 5) {
            gotoHome();
        }
    }

    /**
     * 跳转到首页
     */
    private void gotoHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Cross-fades between the startup and home screens.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing removes the startup screen, so Back from HomeActivity does not return here.
        this.finish();
    }

    /**
     * 获得顶部图片广告
     */
    private void getTopCategory() {
        String url = Constant.URL.URL_WISH_TOPIMAGE;
        getAQuery().ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    closeStartView();
                    return;
                }
                imageadvertModel = gson.fromJson(json.toString(), ImageadvertModel.class);
                closeStartView();
            }
        });
    }

    /**
     * 获得中部分类
     */
    private void getMiddleCategory() {
        String url = Constant.URL.URL_HOME_MIDDLE;
        getAQuery().ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    closeStartView();
                    return;
                }
                categoryModel = gson.fromJson(json.toString(), CategoryModel.class);
                // On success an extra Category whose cn is 全部 is appended as the last entry of the
                // list.
                if (categoryModel.rs.equals("1")) {
                    Category category = new Category();
                    category.cn = "全部";
                    categoryModel.list.add(category);
                }
                closeStartView();
            }
        });
    }

    /**
     * 获取底部分类信息
     */
    public void getBottomCategory() {
        String url = Constant.URL.URL_HOME_BOTTOM;
        getAQuery().ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    closeStartView();
                    return;
                }
                classicsCategoryModel = gson.fromJson(json.toString(), ClassicsCategoryModel.class);
                closeStartView();
            }
        });
    }

    /**
     * 获取底部心愿信息
     */
    private void getBottomWish() {
        HashMap params = new HashMap();
        // Without a known user the request goes out with no ui parameter.
        if (userInfo != null) {
            params.put("ui", userInfo.ui);
        }
        String url = Constant.URL.URL_POPULAR_RECOMMENDATION;
        getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    closeStartView();
                    return;
                }
                homeWishModel = gson.fromJson(json.toString(), HomeWishModel.class);
                closeStartView();
            }
        });
    }

    /**
     * 检查新版本
     */
    private void checkVersion() {
        String url = Constant.URL.URL_Update_CHECK_CODE;
        Map<String, Object> params = new HashMap<String, Object>();
        // Sends the installed version code; an rs of "1" in the reply sets hasNewVersion.
        params.put("vc", BaseActivity.getVersionCode(this));
        getAQuery().ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                if (json == null) {
                    closeStartView();
                } else {
                    try {
                        String rs = json.getString("rs");
                        if ("1".equals(rs)) {
                            hasNewVersion = true;
                        }
                        closeStartView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
