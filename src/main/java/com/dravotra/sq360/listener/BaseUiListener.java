/*
 * Reports the outcome of a QQ or Qzone share with a short toast: success on completion, failure on
 * error, nothing on cancel. Toasts appear only when a Context was given, so the no-argument
 * constructor gives a silent listener.
 */
package com.dravotra.sq360.listener;

import android.content.Context;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * 用于腾讯qqQQ空间 分享申明
 */
public class BaseUiListener implements IUiListener {

    private Context context;

    public BaseUiListener() {

    }

    public BaseUiListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Object o) {
        if (context != null) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (context != null) {
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {

    }
}
