package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (not served on Maven Central). Its IWXAPI looks for
 * WeChat in the package manager and hands each request to it as an Intent (action ACTION_REQUEST,
 * package com.tencent.mm, the request's fields and "registeredAppId" as extras). Every app id
 * registered and every request sent is also kept here, in order, whether or not WeChat could be
 * reached.
 *
 * WeChat Pay is billing here: no payment is made, so every PayReq handed to an installed WeChat is
 * answered UNPAID (-2, the user left the payment) by starting the app's wxapi.WXPayEntryActivity
 * with that answer, as WeChat would, unless a test has set another answer with setPayAnswerForTest.
 */
public class WXAPIFactory {

    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_REQUEST = "com.tencent.mm.sdk.ACTION_REQUEST";

    public static final List<String> registeredAppIds = Collections.synchronizedList(new ArrayList<String>());
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static final int UNPAID = -2;
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static volatile int payAnswer = UNPAID;

    /** For tests only: the errCode that pay requests are answered with from now on; null restores UNPAID. */
    public static void setPayAnswerForTest(Integer errCode) {
        payAnswer = errCode == null ? UNPAID : errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context.getApplicationContext(), appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            registeredAppIds.add(appId);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sentRequests.add(req);
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras)
                    .putExtra("registeredAppId", appId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            if (req instanceof PayReq) {
                context.startActivity(new Intent().setClassName(context, context.getPackageName()
                        + ".wxapi.WXPayEntryActivity").putExtra(EXTRA_ERR_CODE, payAnswer)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            handler.onResp(resp);
            return true;
        }
    }
}
