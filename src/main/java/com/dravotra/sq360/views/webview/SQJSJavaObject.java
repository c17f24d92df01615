/*
 * Bridge object exposed to the page's JavaScript. Each @JavascriptInterface method turns a page
 * call into native work: opening IM chat screens, starting Alipay or WeChat payment, sending
 * analytics events, opening share and image screens, copying to the clipboard, or saving
 * preferences. Calls arrive on the WebView's bridge thread, so work that must touch views is
 * passed to mHandler or to runOnUiThread. mHandler handles two message kinds. One is the Alipay
 * result string from the background pay thread, which becomes a toast and, on success, a call back
 * into the page through SQJavaJSObject. The other is the share data chosen by showTitleBar, which
 * is used to reveal and set up the title bar.
 */
package com.dravotra.sq360.views.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dravotra.sq360.GuideActivity;
import com.dravotra.sq360.ImageDetailsActivity;
import com.dravotra.sq360.R;
import com.dravotra.sq360.ShareMenuActivity;
import com.dravotra.sq360.WebDetailActivity;
import com.dravotra.sq360.listener.WebPageTitleListener;
import com.dravotra.sq360.model.PayResult;
import com.dravotra.sq360.model.WXCircleShare;
import com.dravotra.sq360.utils.IntentField;
import com.dravotra.sq360.utils.RongIMConnectUtils;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.view.TitleBarView;
import com.dravotra.sq360.wxapi.WXCircleShareActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 功能：提供Javascript调用的方法
 *
 */

public class SQJSJavaObject {
    private static final String TAG = SQJSJavaObject.class.getSimpleName();
    /**
     * Used to call back into the page, for example after a successful Alipay payment.
     */
    private SQJavaJSObject javaJSObject;

    private SQWebView webView;
    /**
     * msg.what for Alipay results; showTitleBar uses the literal 2 for title-bar share data.
     */
    private static final int ALI_PAY_FLAG = 1;
    private String shareUrl;
    private String shareTitle;

    public SQJSJavaObject(SQWebView webView,SQJavaJSObject javaJSObject) {
        this.webView = webView;
        this.javaJSObject = javaJSObject;
    }

    /**
     * Built with the default Handler constructor at field initialisation, so both message kinds
     * run on the looper of the thread that constructs this object, not on the bridge thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    // msg.obj is the raw string returned by PayTask.pay in aliPay.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(webView.getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                        //发送支付成功消息至html
                        javaJSObject.showAppPayResult();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(webView.getContext(), "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(webView.getContext(), "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 2:
                    // JSON text chosen by showTitleBar: either the page's own data or the default
                    // built from the current page.
                    final String shareData = (String) msg.obj;//分享的数据

                    // The context must be a WebDetailActivity that holds the titleBar2 view. The
                    // bar found there is stored in the titleBar field so that the goneTitleBar
                    // listener below can hide it later.
                    final Context context = webView.getContext();

                    //显示标题栏
                    titleBar = (TitleBarView) ((WebDetailActivity) context).findViewById(R.id.titleBar2);
                    titleBar.setVisibility(View.VISIBLE);
                    titleBar.setTitleText(webView.getPageTitle());

                    titleBar.setTitleBarListener(new TitleBarView.TitleBarListener() {
                        @Override
                        public void backClick() {
                            ((WebDetailActivity) context).onBackPressed();
                        }
                    });
                    titleBar.setShareData(shareData);
                    // The WebView calls goneTitleBar when the bar should be hidden again.
                    webView.setWebPageTitleListener(new WebPageTitleListener() {
                        @Override
                        public void goneTitleBar() {
                            titleBar.setVisibility(View.GONE);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Assigned only when message 2 is handled in mHandler, and read by the goneTitleBar listener.
     */
    private TitleBarView titleBar;
    //js对应方法

    /**
     * js调用，连接融云
     * @param token 融云认证Token
     */
    @JavascriptInterface
    public void connectRong(String token) {
        System.out.println("--------------JS调用,token-------------");
        RongIMConnectUtils.getInstance().connect(webView.getContext(), token);
    }

    /**
     * js调用，打开会话列表页面
     */
    @JavascriptInterface
    public void startConversationList() {
        // All three IM launchers do nothing when RongIM.getInstance() returns null.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startConversationList(webView.getContext());
        }
    }

    /**
     * js调用，打开私聊页面
     */
    @JavascriptInterface
    public void startConversation(String targetUserId, String title) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(webView.getContext(), targetUserId, title);
        }
    }

    /**
     * js调用，打开系统消息会话页面
     */
    @JavascriptInterface
    public void startSystemConversation(String targetUserId, String title) {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startConversation(webView.getContext(), Conversation.ConversationType.SYSTEM, targetUserId, title);
        }
    }

    /**
     * js调用，存储融云IM用户信息
     * @param userJsonString 用户信息Json字符串
     */
    @JavascriptInterface
    public void saveRongImUserInfo(String userJsonString) {
        try {
            // The whole JSON text is stored under its userId. SQJavaJSObject's user-info provider
            // later reads it back for userName and portraitUri. Malformed JSON is only logged and
            // nothing is stored.
            JSONObject userJson = new JSONObject(userJsonString);
            String userId = userJson.optString("userId");
            SharedPreferencesUtils.getInstance().saveString(webView.getContext(),userId,userJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * js调用，打开微信支付
     * @param json json
     */
    @JavascriptInterface
    public void wxPay(String json) {
        // The same app id string is used for the API instance, for registration, for the request
        // and by getWxAppid.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(webView.getContext().getApplicationContext(), "YOUR_WX_APP_ID", true);
        msgApi.registerApp("YOUR_WX_APP_ID");
        PayReq req = new PayReq();
        try {
            JSONObject jsonObj = new JSONObject(json);
            req.appId = "YOUR_WX_APP_ID";
            // Any key missing from the page's JSON becomes an empty field through optString.
            req.partnerId = jsonObj.optString("partnerid");
            req.prepayId = jsonObj.optString("prepayid");
            req.packageValue = jsonObj.optString("package");
            req.nonceStr = jsonObj.optString("noncestr");
            req.timeStamp = jsonObj.optString("timestamp");
            req.sign = jsonObj.optString("sign");
            msgApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The toast appears even when parsing failed and no request was sent.
        Toast.makeText(webView.getContext(), "正在跳转微信支付,请耐心等待", Toast.LENGTH_LONG).show();
    }

    /**
     * js调用，获取微信appid
     * @return appid
     */
    @JavascriptInterface
    public String getWxAppid() {
        return "YOUR_WX_APP_ID";
    }

    /**
     * js调用，打开支付宝支付
     * @param payInfo payInfo
     */
    @JavascriptInterface
    public void aliPay(final String payInfo) {

        // PayTask.pay only returns when the payment flow ends, so it runs on a new thread. Its
        // result string comes back to mHandler with ALI_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The cast needs webView's context to be an Activity; if it is not, the cast
                // throws on the pay thread.
                PayTask alipay = new PayTask((Activity) webView.getContext());
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * js调用,是否支持支付宝支付
     * @param payType:WX_APP 微信,ALIPAY_APP 支付宝
     * @return true:支持,false不支持
     */
    @JavascriptInterface
    public boolean supportPax(String payType) {
        Context context = webView.getContext();
        // Only the exact strings WX_APP and ALIPAY_APP are recognised; any other value, including
        // null, returns false.
        if ("WX_APP".equals(payType)) {
            // WeChat counts as supported only if the app is installed and also reports API
            // support.
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
            msgApi.registerApp("YOUR_WX_APP_ID");
            return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
        } else if ("ALIPAY_APP".equals(payType)) {
            PackageInfo packageInfo = null;
            try {
                // getPackageInfo throws when the package is not installed. The catch leaves
                // packageInfo null, so the result is false.
                packageInfo = context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            } catch (Exception e){
                e.printStackTrace();
            }
            return packageInfo != null;
        } else {
            return false;
        }
    }

    /**
     * 获取ApplicationInfo中设置的渠道号
     * @return 返回渠道
     */
    @JavascriptInterface
    public String getChannnel(){
        // Reads the UMENG_CHANNEL entry from the application's manifest meta-data. Returns null
        // when the context is null, there is no meta-data, the key is absent, or the package
        // lookup fails.
        Context context = webView.getContext();
        String channelMetaKey = "UMENG_CHANNEL";
        String channel = null;
        if(context == null || TextUtils.isEmpty(channelMetaKey))
        {
            return null;
        }

        try
        {
            PackageManager packageManager = context.getPackageManager();
            if(packageManager != null)
            {
                ApplicationInfo appInfo =
                        packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(appInfo != null && appInfo.metaData != null)
                {
                    channel = appInfo.metaData.getString(channelMetaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * Closes the hosting screen; webView's context must be an Activity.
     */
    @JavascriptInterface
    public void finish(){
        ((Activity) webView.getContext()).finish();
    }

    /**
     * Opens GuideActivity on top of the current screen without finishing it.
     */
    @JavascriptInterface
    public void backGuideActivity() {
        Context context = webView.getContext();
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开QQ群
     * @param  url 已加群的url
     */
    @JavascriptInterface
    public void openQQQun(final String url){
        // 打开系统浏览器并开始加载h5页面。

        Intent in = new Intent(Intent.ACTION_VIEW, Uri
                .parse(url));
        // The explicit component targets the stock browser. If it is absent, startActivity throws
        // ActivityNotFoundException and the catch retries with the implicit intent.
        in.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
        try {
            webView.getContext().startActivity(in);
        } catch (ActivityNotFoundException e) {
            // No stock browser: let the system pick one.
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * 打开QQ群
     * @param key 申请加群后生成的key
     */
    @JavascriptInterface
    public void joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended as given, with no further encoding, to the end of the fixed URI.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        webView.getContext().startActivity(intent);
    }

    /**
     * js调用，获取相册里的所有图容
     * @param imageUrls 图片url字符串
     * @param position 显示第几张图片
     */
    @JavascriptInterface
    public void getImageUrl(String imageUrls,int position){
        // The URL string is passed on unparsed, together with the start index, as the extras
        // imageUrls and position.
        Context context = webView.getContext();
        Intent intent = new Intent(context,ImageDetailsActivity.class);
        intent.putExtra("imageUrls",imageUrls);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * js调用，友盟统计事件
     * @param eventId 事件id
     * @param strings "key:value"形式的参数
     */
    @JavascriptInterface
    public void onEvent(String eventId,String... strings){
        // A null array sends the event without attributes. Otherwise each "key:value" item adds
        // one map entry.
        if(strings == null){
            MobclickAgent.onEvent(webView.getContext(), eventId);
        }else{
            HashMap<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < strings.length; i++) {
                // Splits on every colon: "page:home" gives page→home, "page" gives page→"", and
                // "a:b:c" keeps only a→b. A repeated key keeps the last value.
                String[] result =strings[i].split(":");
                map.put(result[0], result.length > 1 ? result[1] : "");
            }
            MobclickAgent.onEvent(webView.getContext(), eventId, map);
        }
    }

    /**
     * js调用，显示自定义标题栏
     * @param shareData 标题栏的分享数据
     */
    @JavascriptInterface
    public void showTitleBar(String shareData){
        System.out.println( "----------显示自定义标题栏----------"+shareData);

        // The default share data describes the current page: its title, its URL and a favicon URL
        // derived by getDefImageUrl.
        String shareTitle = webView.getPageTitle();
        String shareUrl = webView.getCurrentUrl();
        String imageUrl = getDefImageUrl(shareUrl);//分享的图片url
        // Uses single-quoted strings, which org.json accepts. Single quotes in the title are
        // backslash-escaped so they cannot close the string early, and a null title becomes the
        // text null.
        String defShareData = "{'tab':'WEBPAGE','imageUrl':'" + imageUrl + "','shareTitle':'" + String.valueOf(shareTitle).replace("'", "\\'") + "','description':'','shareUrl':'" + shareUrl + "'}";
        if (!TextUtils.isEmpty(shareData)) {
            try {
                JSONObject jsonObj = new JSONObject(shareData);
                String tab = jsonObj.optString("tab");//分享类型
                String image = jsonObj.optString("imageUrl");//分享的图片url
                String title = jsonObj.optString("shareTitle");//分享的标题
                String url = jsonObj.optString("shareUrl");//分享的url
                // The page's data is kept only if it is complete for its tab: IMG needs shareUrl,
                // while WEBPAGE needs imageUrl, shareTitle and shareUrl. For example,
                // {"tab":"WEBPAGE","shareUrl":"u"} lacks an image and a title, so the default is
                // used. An unknown or missing tab also falls back to the default.
                if (!TextUtils.isEmpty(tab)) {
                    switch (tab) {
                        case "IMG":
                            if (TextUtils.isEmpty(url)) {
                                shareData = defShareData;
                            }
                            break;
                        case "WEBPAGE":
                            if (TextUtils.isEmpty(image) || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                                shareData = defShareData;
                            }
                            break;
                        default:
                            shareData = defShareData;
                            break;
                    }
                }else{
                    shareData = defShareData;
                }
            } catch (JSONException e) {
                // Unparseable JSON shows a toast and falls back to the default data.
                Toast.makeText(webView.getContext(), "错误404", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                shareData = defShareData;
            }
        }else {
            shareData = defShareData;
        }

        System.out.println("----------shareData----------" + shareData);
        // Views can only be changed on their own thread, so the chosen data is sent to mHandler as
        // message 2 rather than applied here.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = shareData;
        mHandler.sendMessage(msg);
    }

    /**
     * 分享文字多图到微信朋友圈
     * @param shareData 分享数据Json字符串
     */
    @JavascriptInterface
    public void shareMultiImgWordToWX(String shareData){
        // The context must be an Activity; the share screen is started on that Activity's UI
        // thread.
        Activity activity = (Activity) webView.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, whether malformed JSON or an exception from the WXCircleShare
                    // constructor, is caught below and shown as a toast with the exception
                    // message.
                    WXCircleShare wxCircleShare = new WXCircleShare(new JSONObject(shareData));
                    Intent wxShare = new Intent(webView.getContext(),WXCircleShareActivity.class);
                    wxShare.putExtra(IntentField.WX_CIRCLE_SHARE,wxCircleShare);
                    webView.getContext().startActivity(wxShare);
                } catch (Exception e) {
                    Toast.makeText(webView.getContext(),"分享失败:"+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取网页logo
     * @param currUrl 当前网页url
     * @return 网页favicon地址
     */
    public String getDefImageUrl(String currUrl){
        // Keeps the scheme, host and explicit port of currUrl and appends /favicon.ico. getPort
        // returns -1 when no port is written, so port 8080 gives host:8080/favicon.ico and no port
        // gives host/favicon.ico. A null or empty URL, or one that URL rejects as malformed,
        // returns null.
        String defImageUrl = null;
        if(!TextUtils.isEmpty(currUrl)){
            try{
                // The scheme is the text before the first colon.
                String hp = currUrl.substring(0,currUrl.indexOf(":"));
                URL url = new URL(currUrl);
                String host = url.getHost();// 获取主机
                int port = url.getPort();// 获取端口号
                if(port>0){
                    defImageUrl = hp+"://" + host + ":" + port + "/favicon.ico";
                }else{
                    defImageUrl = hp+"://" + host + "/favicon.ico";
                }
            }catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return defImageUrl;
    }

    /**
     * js调用，显示分享菜单
     * @param shareData 标题栏的分享数据
     */
    @JavascriptInterface
    public void showShareMenu(String shareData){
        // shareData is forwarded unchanged; unlike showTitleBar, this path does no validation.
        Context context = webView.getContext();
        Intent intent = new Intent(context,ShareMenuActivity.class);
        intent.putExtra("shareData",shareData);
        context.startActivity(intent);
        System.out.println( "------------打开分享Activity-----------"+shareData);
    }

    /**
     * js调用，友盟统计事件
     * @param eventId 事件id
     * @param hashMapJsonString 包含key/value的Json字符串
     */
    @JavascriptInterface
    public void onEvent(String eventId,String hashMapJsonString){
        // Sends the same event as the varargs overload, but the attributes come from a JSON
        // object. For example, {"a":1,"b":"x"} gives a→"1" and b→"x" through optString. If parsing
        // fails, the error is only logged and the event is still sent with an empty map.
        if(hashMapJsonString == null){
            MobclickAgent.onEvent(webView.getContext(), eventId);
        }else{
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                JSONObject jsonObject = new JSONObject(hashMapJsonString);
                for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
               e.printStackTrace();
            }

            MobclickAgent.onEvent(webView.getContext(), eventId, map);
        }
    }

    /**
     * js调用，获取用户手机号码
     * @return 本机号码
     */
    @JavascriptInterface
    public String getUserPhoneNumber(){
        TelephonyManager tm = (TelephonyManager) webView.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns whatever TelephonyManager reports, which can be null or empty.
        return tm.getLine1Number();// 获取本机号码
    }

    /**
     * js调用,是否登录
     * @param registered 是否已注册
     */
    @JavascriptInterface
    public void hasRegistered(boolean registered) {
        // Saves the page's flag as given under the key registered.
        SharedPreferencesUtils.getInstance().saveBoolean(webView.getContext(),"registered",registered);
    }

    /**
     * js调用
     * 复制到剪切板
     * @param copyData 要粘贴的内容
     */
    @JavascriptInterface
    public void onClickCopy(String copyData) {
        Context context = webView.getContext();
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("",copyData);
        cm.setPrimaryClip(clipData);
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }
}
