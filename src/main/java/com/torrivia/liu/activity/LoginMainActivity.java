package com.torrivia.liu.activity;

import com.androidquery.AQuery;
import com.torrivia.liu.R;

public class LoginMainActivity extends BaseActivity {

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.login_main);

        ((AQuery) aQuery.id(R.id.returnbtn)).clicked(this, "finish");
        ((AQuery) aQuery.id(R.id.loginmainlogin)).clicked(this, "toLogin");
        ((AQuery) aQuery.id(R.id.loginmainreg)).clicked(this, "toReg");
    }

    public void toReg() {
        setIntentTo(this, RegActivity.class, null);
    }

    public void toLogin() {
        setIntentTo(this, LoginActivity.class, null);
    }
}
