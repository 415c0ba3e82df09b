/*
 * Collects a phone number and password, sends them to the login URL and, on success, saves the
 * credentials and stores the returned UserInfo before closing. doLogin checks that both fields are
 * filled, posts ln and the MD5 hash of the password, and hands the response to parseLoginData.
 * parseLoginData maps the known rs codes to messages. The ResizeLayout listener records whether
 * the layout last shrank, which toFinish reads to decide whether to hide the keyboard.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.constant.Constant;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.torrivia.liu.R;
import com.torrivia.liu.domain.UserInfo;
import com.torrivia.liu.utils.MD5Encrypt;
import com.torrivia.liu.utils.ResUtils;
import com.torrivia.liu.utils.StringUtils;
import com.torrivia.liu.view.ResizeLayout;
import com.teleca.jamendo.JamendoApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private String phone;
    private String password;
    private Gson gson = new Gson();

    /**
     * 0 before any resize, 1 after a resize, 2 when the height shrank.
     */
    private int change;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.login_layout);

        // Buttons are bound by method name, so doLogin and goReg must stay public.
        aQuery.id(R.id.login_btn_enter).clicked(this, "doLogin");
        aQuery.id(R.id.login_tv_reg).clicked(this, "goReg");

        ResizeLayout rl = (ResizeLayout) findViewById(R.id.login_layout_id);
        rl.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                change = 1;
                if (h < oldh) {
                    change = 2;
                }
            }
        });
    }

    /**
     * 注册
     */
    public void goReg() {
        setIntentTo(this, RegActivity.class, null);
    }


    /**
     * 链接服务器登录
     */
    public void doLogin() {
        phone = aQuery.id(R.id.login_et_phone).getText().toString().trim();
        password = aQuery.id(R.id.login_et_password).getText().toString().trim();
        if (StringUtils.isEmpty(phone)) {
            showMsg("手机号不能为空！");
        } else if (StringUtils.isEmpty(password)) {
            showMsg("密码不能为空！");
        } else {
            String url = Constant.URL.URL_AUTO_LOGIN;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("ln", phone);
            // Only the MD5 hash is sent; parseLoginData hashes the same field again to store it.
            params.put("pw", MD5Encrypt.MD5Encode(password));
            aQuery.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    parseLoginData(json);
                }
            });
        }
    }

    /**
     * 解析登录返回的信息
     */
    public void parseLoginData(JSONObject json) {
        if (json == null) {
            showMsg("连接服务器失败，请检查网络");
        } else {
            UserInfo userInfo = gson.fromJson(json.toString(), UserInfo.class);
            // Any rs outside the four listed codes, including a missing one, is treated as
            // success.
            if ("0".equals(userInfo.rs)) {
                showMsg("登录失败！");
            } else if ("500".equals(userInfo.rs)) {
                showMsg("服务器异常！");
            } else if ("-1".equals(userInfo.rs)) {
                showMsg("该帐号已被冻结！");
            } else if ("-2".equals(userInfo.rs)) {
                showMsg("验证码错误！");
            } else {
                ResUtils.setSharedPreferencesValue(this, "jrhuserName", phone);
                // MainActivity.autoLogin later sends this stored hash unchanged as pw, matching
                // what doLogin sent.
                ResUtils.setSharedPreferencesValue(this, "jrhpassword", MD5Encrypt.MD5Encode(password));
                JamendoApplication.getInstance().setUserInfo(userInfo);
                finish();
            }
        }
    }

    public void toFinish() {
        if (change == 2) {
            delKeyboard();
        }
        finish();
    }
}
