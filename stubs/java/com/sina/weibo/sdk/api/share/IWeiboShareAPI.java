package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/** Stand-in for the Weibo SDK's IWeiboShareAPI (not served on Maven Central); WeiboShareSDK makes it. */
public interface IWeiboShareAPI {

    boolean registerApp();

    /** Whether the Weibo package (com.sina.weibo) is installed. */
    boolean isWeiboAppInstalled();

    /** Hands message to Weibo as an Intent; false when Weibo can't be reached. */
    boolean sendRequest(WeiboMultiMessage message);

    /** Calls handler.onResponse when intent carries Weibo's answer (true), else false. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
