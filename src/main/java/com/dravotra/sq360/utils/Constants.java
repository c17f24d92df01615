package com.dravotra.sq360.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The broadcast helpers use LocalBroadcastManager, so intents stay in this process. Receivers must
 * be registered through registerReceiver here, not Context.registerReceiver.
 */
public class Constants {

	/**
	 * @Title: 微信支付APPID
	 * @Type String
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * @Title: 微博 Key
	 * @Type String
	 */
	public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
	
	/**
	 * @Title: QQ分享 APP_ID
	 * @Type String
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * @Title: 微信支付 ACTION
	 * @Type String
	 */
	public static final String WX_PAY_ENTRY_ACTION = "com.dravotra.sq360.BROADCAST";
	/**
	 * @Title: 手动注册页面刷新
	 * @Type String
	 */
	public static final String REMOVE_REGISTER_DATA = "com.dravotra.sq360.REMOVE_DATA";

	/**
	 * @Title: 点击注册关闭页面
	 * @Type String
	 */
	public static final String CLOSE_PAGES = "com.dravotra.sq360.CLOSE_PAGES";
	/**
	 * @Title: 登录成功后关闭所有的页面
	 * @Type String
	 */
	public static final String CLOSE_NEWMAIN_ACTION = "com.dravotra.sq360.CLOSE_NEWMAIN";

	/**
	 * @Title: 刷新消息消息对话框的数量 Handler
	 * @Type int
	 */
	public static final int REFRESH_MESSAGE_COUNT_WHAT = 2;
	/**
	 * @Title: 关闭新主页 Handler
	 * @Type int
	 */
	public static final int CLOSE_NEWMAIN_WHAT = 1;
	/**
	 * @Title: 注册页面退出 FLAG
	 * @Type int
	 */
	public static final int REMOVE_REGISTER_DATA_FLAG = 1;
	/**
	 * @Title: 关闭页面 FLAG
	 * @Type int
	 */
	public static final int CLOSE_PAGES_FLAG = 2;
	/**
	 * @Title: 保存融云 TOKEN 的 KEY值
	 * @Type String
	 */
	public static final String PREF_KEY_RONG_TOKEN = "rong_token";
	
	/**
	 * 单页面发送广播 
	 * @param context
	 * @param action
	 */
	public static void sendBroadcast(Context context, String action) {
		Intent intent = new Intent(action);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * intFlag is the extra key and flag its value, e.g. REMOVE_REGISTER_DATA_FLAG (1) or
	 * CLOSE_PAGES_FLAG (2). Receivers read it back with getIntExtra.
	 */
	public static void sendBroadcast(Context context, String action , String intFlag , int flag) {
		Intent intent = new Intent(action);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
		intent.putExtra(intFlag, flag);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 单页面注册广播 
	 * @param context
	 * @param action
	 * @param mReceiver
	 */
	public static void registerReceiver(Context context, String action,BroadcastReceiver mReceiver) {
		// The filter matches only this one action, so a receiver that needs several actions must
		// be registered once per action.
		IntentFilter filter = new IntentFilter(action);
		LocalBroadcastManager.getInstance(context).registerReceiver(
				mReceiver, filter);
	}
	
	/**
	 * 页面关闭时取消注册 
	 * @param context
	 * @param mReceiver
	 */
	public static void unregisterReceiver(Context context,BroadcastReceiver mReceiver) {
		// LocalBroadcastManager drops every filter this receiver was registered with, not only one
		// action.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				mReceiver);
		System.out.println("-----------Constants:关闭页面的广播已注销---------");
	}
}
