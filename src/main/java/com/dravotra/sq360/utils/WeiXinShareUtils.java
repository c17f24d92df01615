/*
 * Shares a JSON share description to WeChat, and supplies the validation, JPEG encoding and
 * image-load listener that WeiboShareUtils reuses. shareToWeixin first checks that the WeChat
 * client is installed. It then validates shareData with checkShareData and, for a WEBPAGE share,
 * fills the page fields at once. Next it starts an asynchronous image load. Only when a bitmap
 * arrives does the listener complete the captured message, attach a 100x100 JPEG thumbnail and
 * send the request through the captured api. Validation and load failures end in a toast of "错误"
 * plus a CustomizeUtils code, except an unknown tab, which returns quietly.
 */
package com.dravotra.sq360.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: WeiXinShareUtils
 * @功能描述: 微信好友、朋友圈、收藏分享
 */
public class WeiXinShareUtils {

    /**
     * 对数据进行解析，加载图片后分享到微信
     * @param flag :0-微信好友，1-朋友圈，2-收藏
     */
    public static void shareToWeixin(Context context, final int flag, String shareData) {
        // The share finishes after the image loads, when the calling activity may be gone.
        final Context appContext = context.getApplicationContext();
        // The api is created and registered here, then kept by the listener and used only later in
        // onLoaded, so registration happens before any request is sent.
        final IWXAPI api = WXAPIFactory.createWXAPI(appContext, Constants.APP_ID, true);
        api.registerApp(Constants.APP_ID);
        // Without the client nothing is parsed or loaded, and the user only sees this toast.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(appContext, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null result has already been reported to the user (or was an unknown tab), so there is
        // nothing more to do.
        JSONObject jsonObj = checkShareData(appContext, shareData);
        if (jsonObj == null) {
            return;
        }
        final WXMediaMessage msg = new WXMediaMessage();
        String url = jsonObj.optString("shareUrl");
        // These defaults serve the IMG case: the image is fetched from shareUrl, and a failed load
        // reports SHARE_ERROR_IMG_LOADFAILED.
        String loadUrl = url;
        int loadError = CustomizeUtils.SHARE_ERROR_IMG_LOADFAILED;
        // IMG shares the image at shareUrl; WEBPAGE shares the link with imageUrl as its thumbnail.
        if ("WEBPAGE".equals(jsonObj.optString("tab"))) {
            msg.mediaObject = new WXWebpageObject(url);
            msg.title = jsonObj.optString("shareTitle");
            msg.description = jsonObj.optString("description");
            // checkShareData doesn't require imageUrl, so a missing one is loaded as the empty
            // string that optString returns.
            loadUrl = jsonObj.optString("imageUrl");
            loadError = CustomizeUtils.SHARE_ERROR_WEBPAGE_LOADFAILED;
        }
        // The message is finished inside this callback, so msg, api and flag are captured as
        // finals and outlive this method.
        ImageLoader.getInstance().loadImage(loadUrl, new ShareImageListener(appContext, loadError) {
            @Override
            void onLoaded(Bitmap bitmap) {
                // A null mediaObject means the IMG case, because the WEBPAGE branch already set a
                // WXWebpageObject.
                if (msg.mediaObject == null) {
                    msg.mediaObject = new WXImageObject(bitmap);
                }
                // The thumbnail is scaled to exactly 100x100, ignoring aspect ratio, and encoded
                // as JPEG at quality 100.
                msg.thumbData = toJpeg(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id of this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // flag equals the scene: WXSceneSession 0, WXSceneTimeline 1, WXSceneFavorite 2
                req.scene = flag;
                api.sendReq(req);
            }
        });
    }

    /**
     * Reads shareData as QQShareUtils does. Returns it when it can be shared (tab IMG with a
     * shareUrl, or WEBPAGE with shareTitle and shareUrl); otherwise shows the error toast (a tab
     * other than IMG or WEBPAGE ends silently) and returns null.
     */
    static JSONObject checkShareData(Context context, String shareData) {
        // Each failing branch sets error and falls through to the single toast at the end;
        // successful branches return early. For example, '{"tab":"IMG"}' has an empty shareUrl and
        // ends with SHARE_ERROR_IMG.
        int error;
        if (TextUtils.isEmpty(shareData)) {
            error = CustomizeUtils.SHARE_ERROR_DATAISNULL;
        } else {
            try {
                JSONObject jsonObj = new JSONObject(shareData);
                String tab = jsonObj.optString("tab");
                String url = jsonObj.optString("shareUrl");
                if (TextUtils.isEmpty(tab)) {
                    error = CustomizeUtils.SHARE_ERROR_TABISNULL;
                } else if ("IMG".equals(tab)) {
                    if (!TextUtils.isEmpty(url)) {
                        return jsonObj;
                    }
                    error = CustomizeUtils.SHARE_ERROR_IMG;
                } else if ("WEBPAGE".equals(tab)) {
                    // description is optional: only shareTitle and shareUrl decide a WEBPAGE
                    // share.
                    if (!TextUtils.isEmpty(jsonObj.optString("shareTitle")) && !TextUtils.isEmpty(url)) {
                        return jsonObj;
                    }
                    error = CustomizeUtils.SHARE_ERROR_WEBPAGE;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Input that isn't a JSON object, such as "abc", lands here and reports
                // SHARE_ERROR_JSONEXCEPTION.
                error = CustomizeUtils.SHARE_ERROR_JSONEXCEPTION;
            }
        }
        Toast.makeText(context, "错误" + error, Toast.LENGTH_SHORT).show();
        return null;
    }

    static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the full image, and the whole encoded result is held in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Loads an image to share; a failed load or a missing bitmap shows the error toast instead.
     */
    abstract static class ShareImageListener implements ImageLoadingListener {

        /**
         * Both callers pass the application context, so the toast still works after the calling
         * screen is gone.
         */
        private Context context;
        /**
         * error is the CustomizeUtils code shown when the load fails; callers choose the IMG or
         * WEBPAGE variant.
         */
        private int error;

        ShareImageListener(Context context, int error) {
            this.context = context;
            this.error = error;
        }

        abstract void onLoaded(Bitmap bitmap);

        /**
         * Start and cancel are ignored, so a cancelled load neither sends nor shows a toast.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Toast.makeText(context, "错误" + error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // A completed load without a bitmap is treated like a failure, with a null FailReason.
            if (bitmap == null) {
                onLoadingFailed(imageUri, view, null);
            } else {
                onLoaded(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
