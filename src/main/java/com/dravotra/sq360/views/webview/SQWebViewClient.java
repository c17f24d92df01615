/*
 * No-op progress and URL-interception hooks that SQWebView calls; subclasses override them.
 */
package com.dravotra.sq360.views.webview;

public class SQWebViewClient {

    // 页面加载进度回调
    public void onProgressChanged(int progress) {

    }

    // 监听URL跳转事件，如果已处理，则返回true，否则返回false
    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }
}
