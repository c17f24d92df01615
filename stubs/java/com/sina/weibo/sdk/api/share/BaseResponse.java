package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's BaseResponse (not served on Maven Central): Weibo's answer to a
 * share, read from the extra KEY_ERR_CODE of the Intent that brings it back (0 ok, 1 cancel, 2 fail).
 */
public class BaseResponse {
    public static final String KEY_ERR_CODE = "_weibo_resp_errcode";

    public int errCode;
}
