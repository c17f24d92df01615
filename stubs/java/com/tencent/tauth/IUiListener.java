package com.tencent.tauth;

/** Stand-in for the QQ SDK's IUiListener (not served on Maven Central): the result of a QQ share. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
