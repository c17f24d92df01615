/*
 * Lazily created singleton that starts the iFlytek auto-update check. autoUpdate stores the
 * context, turns on debug mode, sets the update parameters, then starts the check with a listener.
 * That listener shows the result through the same SDK, using the context from the latest
 * autoUpdate call.
 */
package com.dravotra.sq360.utils;

import android.content.Context;

import com.iflytek.autoupdate.IFlytekUpdate;
import com.iflytek.autoupdate.IFlytekUpdateListener;
import com.iflytek.autoupdate.UpdateInfo;

/**
 * @类名: IFlytekUpdateUtils 
 * @功能描述: 科大讯飞自动更新SDK
 */
public class IFlytekUpdateUtils {

	private static IFlytekUpdateUtils iFlytekUpdateUtils;
	
	private Context mContext;
	
	/**   
	* 创建一个新的实例 IFlytekUpdateUtils.   
	*/ 
	private IFlytekUpdateUtils() {
		
	}
	
	/**   
	 * 单例模式 
	 * @return    
	 */ 
	public static IFlytekUpdateUtils getInstance(){
		if(iFlytekUpdateUtils==null){
			iFlytekUpdateUtils = new IFlytekUpdateUtils();
		}
		return iFlytekUpdateUtils;
	}
	
	public void autoUpdate(Context context){
		mContext = context;
		IFlytekUpdate updateManager = IFlytekUpdate.getInstance(context);
		updateManager.setDebugMode(true);
				
		 // 设置参数
		 updateManager.setParameter("update_wifi", "true");
		 updateManager.setParameter("update_icon", "true");
		 updateManager.setParameter("update_style", "dialog");
		 updateManager.autoUpdate(context, new MyIFlytekUpdateListener());
	}
	
	
	
	/**
	 * @类名: MyIFlytekUpdateListener 
	 * @功能描述: 收到检查结果后显示更新信息
	 */
	private class MyIFlytekUpdateListener implements IFlytekUpdateListener {

		@Override
		public void onResult(int resultCode, UpdateInfo updateInfo) {
			// Update info is shown whatever resultCode is, using the last context passed to
			// autoUpdate.
			IFlytekUpdate.getInstance(mContext).showUpdateInfo(mContext, updateInfo);
		}
	}
}
