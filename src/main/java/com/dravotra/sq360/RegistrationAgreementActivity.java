/*
 * Shows the registration agreement and finishes when its back button is tapped; nothing is loaded.
 */
package com.dravotra.sq360;

import android.view.View;

/**
 * 用户注册协议
 */
public class RegistrationAgreementActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_registration_agreement);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        findViewById(R.id.agreement_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // agreement_back is the only view given a listener.
        if (v.getId() == R.id.agreement_back) { //返回
            finish();
        }
    }
}
