/*
 * Lets the user edit their name: it shows the value passed in the intent, reveals the save button
 * only when the text is non-empty and differs from that value, and posts the new name to the
 * server. On success the cached UserInfo is updated and the screen closes. A resize listener on
 * the root layout records whether the keyboard appears open, so that toFinish can hide it before
 * closing.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.StringUtils;
import com.torrivia.liu.view.ResizeLayout;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改备注名字界面。
 */
public class OneEditActivity extends BaseActivity implements TextWatcher {
    private String name = "";
    private UserInfo userInfo;
    private EditText tvName;
    /**
     * 0 until the first resize; afterwards 1, or 2 when the latest resize made the layout shorter,
     * which is taken to mean the keyboard is showing.
     */
    private int change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_edit_layout);
        userInfo = JamendoApplication.getInstance().getUserInfo(this,0);
        aQuery.id(R.id.returnbtn).clicked(this, "toFinish");
        // Save starts hidden because the text still equals the incoming name.
        aQuery.id(R.id.name_tv_save).visibility(View.INVISIBLE).clicked(this, "doSave");
        //获取上一页传递过来的数值
        name = (String) getIntentFrom("name");

        //记录软键盘是否弹出，高度变小时为弹出
        ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.edit_layout);
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                change = 1;
                // Only the latest resize counts, so a later growth in height resets the value to
                // 1.
                if (h < oldh) {
                    change = 2;
                }
            }
        });

        buildName();
    }

    /**
     * 初始化昵称
     */
    private void buildName() {
        //如果进来的昵称不为空，将清空的删除标题显示出来
        if (!StringUtils.isEmpty(name)) {
            // The clear button is shown at start only when a name was passed in; afterTextChanged
            // keeps it in step after that.
            aQuery.id(R.id.name_del).visibility(View.VISIBLE).clicked(this, "delName");
        }
        //昵称赋值
        tvName = aQuery.id(R.id.edit_name).text(name).getEditText();
        //添加输入监听
        tvName.addTextChangedListener(this);
    }


    /**
     * 清空昵称
     */
    public void delName() {
        tvName.setText("");
    }

    /**
     * 关闭界面
     */
    public void toFinish() {
        if (change == 2) {
            delKeyboard();
        }
        finish();
    }

    /**
     * 保存提交的方法
     */
    public void doSave() {
        //获取名字
        String name = tvName.getText().toString();
        //保存昵称的内容
        String url = Constant.URL.URL_EDIT_USERINFO;
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ui", userInfo.ui);
        map.put("un", name);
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
                    // An rs other than "1" leaves the screen open with no message; "保存失败" appears
                    // only when getString throws because rs is missing.
                    if ("1".equals(rs)) {
                        // Both the cached object and the application-level user info are updated
                        // so that later reads return the new name.
                        userInfo.un = name;
                        JamendoApplication.getInstance().setUserInfo(userInfo);
                        OneEditActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMsg("保存失败");
                }

            }
        });
    }

    /**
     * 输入之前的监听
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    /**
     * 输入时候的监听
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 输入后面执行的方法
     */
    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();

        // Empty text hides both the clear and the save buttons, so an empty name cannot be
        // submitted.
        if (StringUtils.isEmpty(str)) {
            aQuery.id(R.id.name_del).visibility(View.GONE);
            aQuery.id(R.id.name_tv_save).visibility(View.INVISIBLE);
        } else {
            aQuery.id(R.id.name_del).visibility(View.VISIBLE).clicked(this, "delName");
            // The text is compared with the name received on opening: "Ann" changed to "Anna"
            // shows save, and typing back "Ann" hides it again.
            if (str.equals(name)) {
                aQuery.id(R.id.name_tv_save).visibility(View.INVISIBLE);
            } else {
                aQuery.id(R.id.name_tv_save).visibility(View.VISIBLE);
            }
        }
    }
}
