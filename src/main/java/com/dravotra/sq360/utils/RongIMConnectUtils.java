/*
 * Lazily created singleton that connects to the Rong IM server, falling back to the token saved in
 * preferences when none is given. Each callback is posted to the main thread. On success the token
 * is saved and, until a send-message request has once returned result true, a signed GET is sent
 * to that endpoint. Each outcome stops RongIMConnectService when the call came from that service.
 */
package com.dravotra.sq360.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.ResponseListener;
import com.dravotra.sq360.service.RongIMConnectService;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

/**
 * @类名: RongIMConnectUtils 
 * @功能描述: 融云服务器连接工具
 */
public class RongIMConnectUtils {

	private final String TAG = "RongIMConnectUtils";

	/**
	 * This handler is bound to the main looper, so the work in each connection callback runs on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private static RongIMConnectUtils rongIMConnectUtils;

	private RongIMConnectUtils(){}

	public static RongIMConnectUtils getInstance(){
		if(rongIMConnectUtils==null){
			rongIMConnectUtils = new RongIMConnectUtils();
		}
		return rongIMConnectUtils;
	}

	/**
	 * token 为 null 时在 SharePreference 内获取Token 进行融云的连接
	 * @param context    
	 */
	public void connect(final Context context,String token){
		connect(context, token, true);
	}

	/**   
	 * token 为 null 时在 SharePreference 内获取Token 进行融云的连接
	 * @param context   
	 */
	public void connect(final Context context,String token,boolean disConnectAfterOk){
		if (token ==null){
			token = SharedPreferencesUtils.getInstance().getString(context, Constants.PREF_KEY_RONG_TOKEN);
		}
		if (token != null){
			// A final copy is kept so the anonymous callback can save the token that actually
			// connected.
			final String fToken = token;
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							stopService(context);
						}
					});
				}

				@Override
				public void onSuccess(String s) {
					Log.i(TAG, "融云服务器连接成功");
					handler.post(new Runnable() {
						@Override
						public void run() {
							SharedPreferencesUtils.getInstance().saveString(context, Constants.PREF_KEY_RONG_TOKEN, fToken);

							// hasSend becomes true only when the response has result true, so a
							// failed or false response leads to another send on the next
							// successful connect.
							if (!SharedPreferencesUtils.getInstance().getBoolean(context, "hasSend", false)) {
								JSONObject jsonObject = getEncryptedRequestParams(context);
								// The sign, timespan and token go into the query string and are
								// also passed as jsonObject to Api.request.
								String requestUrl = Api.URL_HOME_SEND_MESSAGE + "?token=" + jsonObject.optString("token") + "&sign=" + jsonObject.optString("sign") + "&timespan=" + jsonObject.optString("timespan");
								Api.request(context, Request.Method.GET, jsonObject, requestUrl, new MyResponseListener(context));
							}

							stopService(context);
						}
					});
				}

				@Override
				public void onError(final RongIMClient.ErrorCode errorCode) {
					Log.i(TAG, "融云服务器连接失败-------------" + errorCode);
					handler.post(new Runnable() {
						@Override
						public void run() {
							stopService(context);
						}
					});
				}
			});
		}
	}

	private void stopService(Context context){
		// The service is stopped only when the context is the service itself; a call from any
		// other context leaves it running.
		if (context instanceof RongIMConnectService) {
			context.stopService(new Intent(context,RongIMConnectService.class));
		}
	}


	/**
	 * 获得sign值和时间戳
	 *
	 * @return
	 */
	public JSONObject getEncryptedRequestParams(Context context){
		/** SIGN 值规则：MD5(Token+LoginPhone+时间戳) */
		/** 返回类型：JSON  */
		String timespan = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		// 取前10位即秒级时间戳,然后转换成Long类型
		long timestamp = Long.parseLong(timespan);

		// 登录时输入的手机号
		String loginPhone = SharedPreferencesUtils.getInstance().getString(context, "loginPhone");
		// 获取登录成功后服务器返回的Token
		String loginToken = SharedPreferencesUtils.getInstance().getString(context, "loginToken");

		// timespan keeps the first ten digits of the millisecond clock, so 1234567890123 becomes
		// 1234567890. sign is the MD5 of loginToken, loginPhone and that number joined together,
		// and any exception makes the method return null.
		JSONObject mPostJson = null;
		try {
			// 进行MD5加密，生成sign值
			String sign = MD5.getSign(loginToken+loginPhone+timestamp);
			// 封装POST参数
			mPostJson = new JSONObject();

			mPostJson.put("sign", sign);
			mPostJson.put("timespan", timespan);
			mPostJson.put("token", loginToken);
		} catch (Exception e) {
			e.printStackTrace();
			mPostJson = null;
		}
		return mPostJson;
	}

	private class MyResponseListener implements ResponseListener{

		private Context context;

		public MyResponseListener(Context context) {
            this.context = context;
        }

		@Override
		public void onSuccess(JSONObject json) {
			// optBoolean gives false when result is missing or not a boolean, so hasSend stays
			// unset.
			boolean result = json.optBoolean("result");
			if (result){
				System.out.println("--------------发送结果-------------"+ result);
				SharedPreferencesUtils.getInstance().saveBoolean(context, "hasSend", true);
			}

		}

		@Override
		public void onFail(int statusCode, String error) {

		}
	}
}
