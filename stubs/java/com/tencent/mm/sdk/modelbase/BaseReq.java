package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's BaseReq (not served on Maven Central): a request sent to WeChat. */
public abstract class BaseReq {
    public String transaction;

    /** Writes the request's fields into the extras of the Intent sent to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
