package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK's IWXAPI (not served on Maven Central); WXAPIFactory makes it. */
public interface IWXAPI {

    /** Keeps appId as the id sent with every request. */
    boolean registerApp(String appId);

    /** Whether the WeChat package (com.tencent.mm) is installed. */
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends req to WeChat as an Intent; false when WeChat can't be reached. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer carried by intent to handler.onResp; false when intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
