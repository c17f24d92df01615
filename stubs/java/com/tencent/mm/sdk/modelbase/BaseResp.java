package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseResp (not served on Maven Central): WeChat's answer to a request. */
public class BaseResp {
    /** 0 done, -2 the user left (cancelled). */
    public int errCode;
}
