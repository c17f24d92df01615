/*
 * Broadcast receiver that, each time it fires, creates a WeChat API object for the receiving
 * context and registers the app ID from Constants with it.
 */
package com.dravotra.sq360.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @类名: AppRegister 
 * @功能描述: 广播接收者类  
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		//将该app注册到微信                                          
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context,null);//生成对象
        wxApi.registerApp(Constants.APP_ID);//将该app注册到微信
	}
}
