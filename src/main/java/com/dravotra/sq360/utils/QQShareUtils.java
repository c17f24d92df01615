/*
 * Shares content to QQ or Qzone through the Tencent SDK. shareToQQ creates the Tencent instance,
 * checks that the QQ client is installed and parses the JSON share data into static fields. It
 * then dispatches on the tab value to shareImage or shareWebPage, which read those fields back and
 * build the SDK parameter bundle for the chosen target. The fields are static, so each call
 * overwrites the previous values, and the share methods depend on shareToQQ having run first.
 */
package com.dravotra.sq360.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravotra.sq360.listener.BaseUiListener;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: QQShareUtils
 * @功能描述: QQ及QQ空间分享
 */
public class QQShareUtils {

	/**
	 * Set by shareToQQ; shareImage and shareWebPage do nothing while it is still null.
	 */
	private static Tencent mTencent;

	private static String shareTitle;
	private static String description;
	private static String url;
	private static String imageUrl;
	private static ArrayList<String> imageUrls;

	/**   
	 * 对数据进行解析，封装数据对象，并进行相应的分享
	 * @param shareData
	 * @param flag :0-分享到QQ，1-分享到QQ空间   
	 */
	public static void shareToQQ(Context context , int flag, String shareData) {
		mTencent = Tencent.createInstance(Constants.QQ_APP_ID,
				context.getApplicationContext());
		
		PackageManager pacMana = context.getPackageManager();
		// Every installed package is scanned for the QQ client package name. If the list is null,
		// the check is skipped and sharing goes ahead.
		List<PackageInfo> packInfo = pacMana.getInstalledPackages(0);
		if(packInfo != null){
			boolean installed = false;
		    for(int i = 0; i < packInfo.size(); i++){
		    	String packName = packInfo.get(i).packageName;
		    	if("com.tencent.mobileqq".equals(packName)){
		    		installed = true;
		    	}
		    }
		    if(!installed){
		    	Toast.makeText(context, "您还未安装QQ客户端", Toast.LENGTH_SHORT).show();
		    	return;
		    }
	    }
		// 4.dataIsNull
		if (TextUtils.isEmpty(shareData)) {
			// Errors are shown as 错误 followed by a numeric code from CustomizeUtils; for example,
			// empty data shows 错误401.
			Toast.makeText(context, "错误"+ CustomizeUtils.SHARE_ERROR_DATAISNULL,
					Toast.LENGTH_SHORT).show();
		} else {
			// 5.格式错误：tabIsNull、jsonException
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(shareData);
				// optString returns an empty string for a missing key, so absent fields reach the
				// emptiness checks below instead of throwing.
				String tab = jsonObj.optString("tab");
				
				imageUrl = jsonObj.optString("imageUrl");
				shareTitle = jsonObj.optString("shareTitle");
				url = jsonObj.optString("shareUrl");
				description = jsonObj.optString("description");
				
				imageUrls = new ArrayList<String>();
				// Qzone image-text sharing takes a list, so the single imageUrl is wrapped in one
				// here.
				imageUrls.add(imageUrl);
				if (!TextUtils.isEmpty(tab)) {
					// Tabs other than IMG and WEBPAGE pass through the switch with no share and no
					// message.
					switch (tab) {
					case "IMG":
						// 1.imgDetailIsNull
						if(!TextUtils.isEmpty(url)){
							// The IMG branch tests shareUrl, and shareImage sends that same url as
							// the image URL.
							shareImage(context, flag);
						}else {
							Toast.makeText(context, "错误"+ CustomizeUtils.SHARE_ERROR_IMG,
									Toast.LENGTH_SHORT).show();
						}
						
						break;
					case "WEBPAGE":
						// 2.webDetailIsNull
						if (!TextUtils.isEmpty(shareTitle)
								&& !TextUtils.isEmpty(url)) {
							shareWebPage(context, flag);
						} else {
							Toast.makeText(context, "错误"+ CustomizeUtils.SHARE_ERROR_WEBPAGE,
									Toast.LENGTH_SHORT).show();
						}
						break;
					}
				} else {
					Toast.makeText(context,
							"错误"+CustomizeUtils.SHARE_ERROR_TABISNULL,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// The JSONObject constructor throws this when shareData is not a valid JSON
				// object.
				Toast.makeText(context, "错误"+ CustomizeUtils.SHARE_ERROR_JSONEXCEPTION,
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}

		}
	}

	/**   
	 * 分享图片
	 *    
	 */
	public static void shareImage(Context context , int flag) {
		if (mTencent != null) {
			// flag 0 targets QQ and 1 targets Qzone; any other value does nothing.
			switch (flag) {
			case 0:
				Bundle params = new Bundle();
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_IMAGE);
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, url);
				// The context is cast to Activity, so callers must pass an Activity.
				mTencent.shareToQQ((Activity) context, params,
						new BaseUiListener());
				break;

			case 1:
				Bundle params2 = new Bundle();
				params2.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_IMAGE);
				params2.putString(QzoneShare.SHARE_TO_QQ_IMAGE_URL, url);
				mTencent.shareToQzone((Activity) context, params2,
						new BaseUiListener(context));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 分享链接
	 */
	public static void shareWebPage(Context context , int flag) {
		if (mTencent != null) {
			switch (flag) {
			case 0:
				Bundle params = new Bundle();
				params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
						QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
				params.putString(QQShare.SHARE_TO_QQ_TITLE,
						shareTitle);//标题
				params.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);//简介
				params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);//分享链接
				params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
						imageUrl);//图片网络路径
				// QQ receives a single image URL string here, while Qzone below receives imageUrls
				// as a list.
				mTencent.shareToQQ((Activity) context, params,
						new BaseUiListener());
				break;

			case 1:
				Bundle params2 = new Bundle();
				params2.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
						QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
				params2.putString(QzoneShare.SHARE_TO_QQ_TITLE,
						shareTitle);//标题
				params2.putString(QzoneShare.SHARE_TO_QQ_SUMMARY,
						description);//分享描述
				params2.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL,
						url);//分享链接
				params2.putStringArrayList(
						QzoneShare.SHARE_TO_QQ_IMAGE_URL,
						imageUrls);//图片网络路径
				mTencent.shareToQzone((Activity) context, params2,
						new BaseUiListener(context));
				break;
			default:
				break;
			}
		}
	}

}
