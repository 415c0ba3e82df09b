/*
 * Entry screen offering login or registration: its three buttons are bound by method name to
 * finish, toLogin and toReg, and the last two each open their activity with no extras.
 */
package com.torrivia.liu.activity;

import com.torrivia.liu.R;

public class LoginMainActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.login_main);

        aQuery.id(R.id.returnbtn).clicked(this, "finish");
        aQuery.id(R.id.loginmainlogin).clicked(this, "toLogin");
        aQuery.id(R.id.loginmainreg).clicked(this, "toReg");
    }

    public void toReg() {
        setIntentTo(this, RegActivity.class, null);
    }

    public void toLogin() {
        setIntentTo(this, LoginActivity.class, null);
    }
}
