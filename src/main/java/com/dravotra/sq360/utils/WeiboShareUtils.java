/*
 * Shares the same shareData format to Weibo, reusing WeiXinShareUtils for validation, JPEG
 * encoding and the image listener. IMG shares the full image from shareUrl as imageData. WEBPAGE
 * fills title, description and actionUrl, and attaches a 100x100 thumbnail loaded from imageUrl.
 * The request is sent only from the load callback.
 */
package com.dravotra.sq360.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import io.rong.imageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * @类名: WeiboShareUtils
 * @功能描述: 微博分享，shareData 与 QQShareUtils 的格式相同
 */
public class WeiboShareUtils {

    public static void shareToWeibo(Context context, final IWeiboShareAPI weiboShareAPI, String shareData) {
        // The share finishes after the image loads, when the calling activity may be gone.
        Context appContext = context.getApplicationContext();
        // Without the client nothing is parsed or loaded.
        if (!weiboShareAPI.isWeiboAppInstalled()) {
            Toast.makeText(appContext, "您还未安装微博客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Null has already been reported by checkShareData, or was an unknown tab.
        JSONObject jsonObj = WeiXinShareUtils.checkShareData(appContext, shareData);
        if (jsonObj == null) {
            return;
        }
        final WeiboMultiMessage message = new WeiboMultiMessage();
        // checkShareData lets only IMG or WEBPAGE through, so a false isImage means WEBPAGE.
        final boolean isImage = "IMG".equals(jsonObj.optString("tab"));
        String loadUrl = jsonObj.optString("shareUrl");
        int loadError = CustomizeUtils.SHARE_ERROR_IMG_LOADFAILED;
        // IMG shares the image at shareUrl; WEBPAGE shares the link with imageUrl as its thumbnail.
        if (!isImage) {
            message.title = jsonObj.optString("shareTitle");
            message.description = jsonObj.optString("description");
            message.actionUrl = loadUrl;
            loadUrl = jsonObj.optString("imageUrl");
            loadError = CustomizeUtils.SHARE_ERROR_WEBPAGE_LOADFAILED;
        }
        ImageLoader.getInstance().loadImage(loadUrl, new WeiXinShareUtils.ShareImageListener(appContext, loadError) {
            @Override
            void onLoaded(Bitmap bitmap) {
                if (isImage) {
                    // The full-size bitmap is encoded at quality 100; only the WEBPAGE branch
                    // scales it down.
                    message.imageData = WeiXinShareUtils.toJpeg(bitmap);
                } else {
                    message.thumbData = WeiXinShareUtils.toJpeg(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
                }
                weiboShareAPI.sendRequest(message);
            }
        });
    }
}
