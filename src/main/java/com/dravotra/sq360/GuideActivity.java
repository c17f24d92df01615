package com.dravotra.sq360;

import android.view.View;

/**
 * 引导页面：登录或注册
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        findViewById(R.id.guide_login).setOnClickListener(this);
        findViewById(R.id.guide_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_login: //登录
                openActivity(LoginActivity.class);
                break;
            case R.id.guide_register: //注册
                openActivity(RegisterActivity.class);
                break;
        }
    }
}
