/*
 * Receives WeChat's payment result through handleIntent. It rebroadcasts resp.errCode under
 * WX_PAY_ENTRY_ACTION with the key "errCode", then finishes at once, showing nothing of its own.
 */
package com.dravotra.sq360.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.dravotra.sq360.utils.Constants;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：把 errCode 广播给 WebDetailActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // handleIntent hands the launching intent to the SDK, which calls back onReq or onResp on
        // this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Constants.sendBroadcast(this, Constants.WX_PAY_ENTRY_ACTION, "errCode", resp.errCode);
        finish();
    }
}
