package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's WXWebpageObject (not served on Maven Central): a web page link. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("webpageUrl", webpageUrl);
    }
}
