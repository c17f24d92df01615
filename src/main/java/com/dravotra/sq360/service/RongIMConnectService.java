/*
 * Background service that keeps the Rong IM connection alive. On creation it registers a receiver
 * for connectivity changes and device unlock, then tries to connect with the stored token, and
 * each matching broadcast repeats that call. The attempt started from onCreate passes the service
 * itself as its context, so its outcome stops the service, and onDestroy then unregisters the
 * receiver.
 */
package com.dravotra.sq360.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dravotra.sq360.utils.RongIMConnectUtils;

/**
 * @类名: RongIMConnectService 
 * @功能描述: 融云连接服务
 */

public class RongIMConnectService extends Service{

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)||Intent.ACTION_USER_PRESENT.equals(action)){
				System.out.println("--------------接收到系统广播---------------");
				// A null token makes connect fall back to the token saved in preferences.
				RongIMConnectUtils.getInstance().connect(context, null);
			}
		}
	};

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// This is a started service only: binding is not supported, so callers get null.
		return null;
	}
	
	@Override
	public void onCreate() {
		System.out.println("--------------融云连接服务已启动--------------");
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mReceiver, filter);
		RongIMConnectUtils.getInstance().connect(this, null);
	}
	
	@Override
	public void onDestroy() {
		System.out.println("--------------融云连接服务已关闭--------------");
		unregisterReceiver(mReceiver);
	}
}
