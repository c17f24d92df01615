/*
 * Entry page that offers login or registration. BaseActivity.onCreate runs initView first, which
 * sets the layout and registers for CLOSE_PAGES, then initListener, which routes both buttons
 * through onClick to open LoginActivity or RegisterActivity. The receiver stays registered until
 * onDestroy, so this page finishes whenever a CLOSE_PAGES broadcast arrives while it exists.
 */
package com.dravotra.sq360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravotra.sq360.utils.Constants;

/**
 * 引导页面：登录或注册
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_guide);
        // Closes with the pages it opens when one of them sends CLOSE_PAGES.
        Constants.registerReceiver(this, Constants.CLOSE_PAGES, broadcastReceiver);
    }

    /**
     * Every intent delivered here finishes the page; no action or extra is checked.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constants.unregisterReceiver(this, broadcastReceiver);
    }
}
