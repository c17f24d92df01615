package com.tencent.connect.share;

/** Stand-in for the QQ SDK's QzoneShare (not served on Maven Central); shares QQShare's Bundle keys. */
public class QzoneShare extends QQShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
