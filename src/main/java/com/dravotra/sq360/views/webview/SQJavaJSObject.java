/*
 * Calls from native code into the page. Each method loads a javascript: URL that invokes a
 * function on the page's SQUDJs object, passing a payment result, unread-message counts, IM
 * connection status or a requested user id. getRongIMUserInfo installs a user-info provider that
 * does two things. It tells the page which user is wanted, through handler. It also answers the IM
 * library from the JSON that SQJSJavaObject.saveRongImUserInfo cached under that user id.
 */
package com.dravotra.sq360.views.webview;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dravotra.sq360.utils.SharedPreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SQJavaJSObject {
    private SQWebView webView;

    public SQJavaJSObject(SQWebView webView) {
        this.webView = webView;
    }

    /**
     * 发送支付成功消息至html
     * 加载js方法
     */
    public void showAppPayResult() {
        webView.loadUrl("javascript:SQUDJs.showAppPayResult()");
    }

    /**
     * 显示未读消息条数
     */
    void showUnreadMsgCount() {
        // Does nothing if the IM client is absent. Otherwise it pushes the current total once,
        // then each count passed to the change listener.
        if (RongIM.getInstance() != null) {
            // 获取当前用户所有的未读消息数
            RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {

                @Override
                public void onSuccess(Integer integer) {
                    webView.loadUrl("javascript:SQUDJs.showUnreadMsgCount(" + integer + ")");
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });

            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                @Override
                public void onMessageIncreased(int i) {
                    webView.loadUrl("javascript:SQUDJs.showUnreadMsgCount(" + i + ")");
                }
            });
        }
    }

    /**
     * 通知JS 融云IM已连接
     */
    void androidRongConnected() { //对应方法在JS
        webView.loadUrl("javascript:SQUDJs.androidRongConnected()");
    }

    /**
     * 获取融云IM用户信息
     */
    public void getRongIMUserInfo() {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String userId) {
                // The page is notified through handler, so loadUrl runs on the thread that created
                // this object rather than on the provider's calling thread.
                Message message = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                message.setData(bundle);
                handler.sendMessage(message);

                // Looks up the JSON cached under this userId. A hit builds UserInfo from userName
                // and portraitUri, refreshes the library cache and returns it. A miss or malformed
                // JSON returns null.
                String userJsonString = SharedPreferencesUtils.getInstance().getString(webView.getContext(), userId);
                if (!TextUtils.isEmpty(userJsonString)) {
                    try {
                        JSONObject userJson = new JSONObject(userJsonString);
                        String userName = userJson.optString("userName");
                        String portraitUri = userJson.optString("portraitUri");

                        UserInfo info = new UserInfo(userId, userName, Uri.parse(portraitUri));
                        RongIM.getInstance().refreshUserInfoCache(info);
                        return info;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }, true);
    }

    /**
     * Created at field initialisation, so it uses the looper of the thread that constructs this
     * object.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing userId turns into the text null through String.valueOf before it is
            // quoted.
            String userId = msg.getData().getString("userId");
            // userId作为JS字符串字面量转义后传入
            webView.loadUrl("javascript:SQUDJs.getRongIMUserInfo(" + JSONObject.quote(String.valueOf(userId)) + ")"); //对应方法在JS
        }
    };


}
