/*
 * Application singleton that sets up the Rong IM SDK and keeps one Volley queue for the whole app.
 * onCreate stores the instance first, so getInstance works for any later caller, then initialises
 * Rong IM, registers both custom message types with their item providers and sets the receive
 * listener. Requests are added under a tag, and cancelPendingRequests cancels every request
 * sharing that tag.
 */
package com.dravotra.sq360.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravotra.sq360.listener.MyReceiveMessageListener;
import com.dravotra.sq360.model.MoreImgTextMessage;
import com.dravotra.sq360.model.TemplateMessage;
import com.dravotra.sq360.provider.MoreImgTextMessageItemProvider;
import com.dravotra.sq360.provider.TemplateMessageItemProvider;

import io.rong.imkit.RongIM;

/**
 * 应用入口：Volley 请求队列，融云初始化与自定义消息注册
 */
public class App extends Application {

    private static App instance;

    private RequestQueue requestQueue;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RongIM.init(this);
        RongIM.registerMessageType(MoreImgTextMessage.class);
        RongIM.registerMessageType(TemplateMessage.class);
        RongIM.registerMessageTemplate(new MoreImgTextMessageItemProvider());
        RongIM.registerMessageTemplate(new TemplateMessageItemProvider());
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
    }

    // The queue is made on first use.
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before any request has been added there is no queue and nothing to cancel, so none is
        // created here.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
