package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's IWeiboHandler (not served on Maven Central). */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
