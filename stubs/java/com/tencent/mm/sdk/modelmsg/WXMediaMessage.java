package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's WXMediaMessage (not served on Maven Central): what a share sends. */
public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    /** The shared thing itself: an image or a web page. */
    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
