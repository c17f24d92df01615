package com.sina.weibo.sdk.api.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK (not served on Maven Central). Its IWeiboShareAPI
 * looks for Weibo in the package manager and hands a message to it as an Intent (action
 * ACTION_SHARE, package com.sina.weibo, "appKey" and the message's fields as extras).
 */
public class WeiboShareSDK {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.ACTION_SHARE";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPI(context.getApplicationContext(), appKey);
    }

    private static class WeiboShareAPI implements IWeiboShareAPI {
        private final Context context;
        private final String appKey;
        private boolean registered;

        WeiboShareAPI(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            // Only sets the flag that sendRequest checks and always gives true; the Weibo SDK's
            // registerApp also sends a registration broadcast to the installed Weibo.
            registered = true;
            return true;
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendRequest(WeiboMultiMessage message) {
            if (!registered || !isWeiboAppInstalled()) {
                return false;
            }
            Intent intent = new Intent(ACTION_SHARE).setPackage(WEIBO_PACKAGE).putExtra("appKey", appKey)
                    .putExtra("title", message.title).putExtra("description", message.description)
                    .putExtra("actionUrl", message.actionUrl).putExtra("imageData", message.imageData)
                    .putExtra("thumbData", message.thumbData).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (!intent.hasExtra(BaseResponse.KEY_ERR_CODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(BaseResponse.KEY_ERR_CODE, 0);
            handler.onResponse(response);
            return true;
        }
    }
}
