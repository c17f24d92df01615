/*
 * Exercises the SQJSJavaObject that WebDetailActivity exposes to page script as "SQUDAndroid".
 * setUp first clears the recorded analytics events, the sent WeChat requests and the scripted
 * Alipay answer. It then builds the page with flag 1 and a URL, and pulls the bridge from the
 * WebView. Each test calls bridge methods directly and reads the effects: started intents through
 * next(), values saved through SharedPreferencesUtils, javascript: URLs loaded back into the
 * WebView, toasts, and the SDK-side records. install() adds a package so checks for an installed
 * app pass.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.views.webview.SQJSJavaObject;
import com.dravotra.sq360.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private static final ApiServer API = TestServer.API;
    private WebDetailActivity activity;
    private WebView web;
    private SQJSJavaObject js;

    @Before
    public void setUp() {
        // These lists and the answer are static, so they are reset here to keep each test from
        // seeing an earlier test's records.
        MobclickAgent.events.clear();
        WXAPIFactory.sentRequests.clear();
        PayTask.setAnswerForTest(null);
        activity = Robolectric.buildActivity(WebDetailActivity.class, new Intent().putExtra("flag", 1)
                .putExtra("url", "http://m.webapp.example/page")).setup().get();
        web = (WebView) activity.findViewById(R.id.webView);
        // Taken from the WebView shadow by its registered name. A null here means the page did not
        // add the interface.
        js = (SQJSJavaObject) shadowOf(web).getJavascriptInterface("SQUDAndroid");
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String pref(String key) {
        return SharedPreferencesUtils.getInstance().getString(activity, key);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void imBridge() {
        js.connectRong("u1@tk");
        // Idling lets the posted connect result run before the stored token and the current user
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u1@tk", pref("rong_token"));
        assertEquals("u1", RongIMClient.getInstance().getCurrentUserId());

        js.startConversationList();
        assertEquals("rong://com.dravotra.sq360/conversationlist", next().getDataString());
        js.startConversation("u2", "Bob");
        Uri uri = next().getData();
        assertEquals("/conversation/private", uri.getPath());
        assertEquals("u2", uri.getQueryParameter("targetId"));
        assertEquals("Bob", uri.getQueryParameter("title"));
        js.startSystemConversation("sys", "News");
        uri = next().getData();
        assertEquals("/conversation/system", uri.getPath());
        assertEquals("sys", uri.getQueryParameter("targetId"));

        // User info arrives as JSON with userId, userName and portraitUri. It is cached, and after
        // idling the page is asked, through SQUDJs.getRongIMUserInfo, to fetch info for that user.
        js.saveRongImUserInfo("{\"userId\":\"u2\",\"userName\":\"Bob\",\"portraitUri\":\"http://img.example/b.png\"}");
        UserInfo info = RongUserInfoManager.getInstance().getUserInfo("u2");
        assertEquals("Bob", info.getName());
        assertEquals("http://img.example/b.png", info.getPortraitUri().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:SQUDJs.getRongIMUserInfo(\"u2\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void imRejectedTokenAndUnknownUser() {
        // A blank token is refused: an empty token is stored and no user is connected.
        js.connectRong(" ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", pref("rong_token"));
        assertNull(RongIMClient.getInstance().getCurrentUserId());
        // Unparsable JSON caches nothing, yet the page is still called back afterwards, as the
        // expected URL shows.
        js.saveRongImUserInfo("not json");
        assertNull(RongUserInfoManager.getInstance().getUserInfo("u9"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:SQUDJs.getRongIMUserInfo(\"u9\")", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void payBridge() throws Exception {
        // Order JSON holding the fields the bridge copies into a WeChat PayReq. The app id comes
        // from getWxAppid, not from the order.
        String order = "{\"partnerid\":\"p1\",\"prepayid\":\"wx9\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";
        js.wxPay(order); // WeChat not installed: nothing comes back
        assertNull(next());
        install(WXAPIFactory.WECHAT_PACKAGE);
        js.wxPay(order);
        // Reads the second recorded request, which is the PayReq built from the order after WeChat
        // was installed.
        PayReq req = (PayReq) WXAPIFactory.sentRequests.get(1);
        assertEquals("p1 wx9 Sign=WXPay n1 1700000000 s1 " + js.getWxAppid(), req.partnerId + " " + req.prepayId + " "
                + req.packageValue + " " + req.nonceStr + " " + req.timeStamp + " " + req.sign + " " + req.appId);
        // The started intent is fed into WXPayEntryActivity as WeChat's reply. That page starts a
        // request intent carrying prepay id wx9. After idling, it finishes and the web page is
        // told to show the payment result.
        Activity answer = Robolectric.buildActivity(WXPayEntryActivity.class, next()).setup().get(); // WeChat answers unpaid
        Intent sent = next();
        assertEquals(WXAPIFactory.ACTION_REQUEST, sent.getAction());
        assertEquals("wx9", sent.getStringExtra("prepayId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer.isFinishing());
        assertEquals("javascript:SQUDJs.showAppPayResult()", shadowOf(web).getLastLoadedUrl());
        assertEquals("正在跳转微信支付,请耐心等待", ShadowToast.getTextOfLatestToast());

        // With no scripted answer (null from setUp), the Alipay call ends in the payment-failed
        // toast.
        js.aliPay("order=1");
        TestServer.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aliPayAnswersAndSupportPax() throws Exception {
        // Scripted answers use the resultStatus={...};result={...};memo={...} form. Status 9000
        // gives the success toast plus the page callback, and 8000 gives the
        // result-being-confirmed toast.
        PayTask.setAnswerForTest("resultStatus={9000};result={{\"ok\":true}};memo={}");
        js.aliPay("order=2");
        TestServer.idleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:SQUDJs.showAppPayResult()", shadowOf(web).getLastLoadedUrl());
        PayTask.setAnswerForTest("resultStatus={8000};result={};memo={}");
        js.aliPay("order=3");
        TestServer.idleUntil(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));

        // supportPax reports a channel only once its app package is installed. An unknown channel
        // such as UNION stays false even then.
        assertFalse(js.supportPax("WX_APP"));
        assertFalse(js.supportPax("ALIPAY_APP"));
        install(WXAPIFactory.WECHAT_PACKAGE);
        install("com.eg.android.AlipayGphone");
        assertTrue(js.supportPax("WX_APP"));
        assertTrue(js.supportPax("ALIPAY_APP"));
        assertFalse(js.supportPax("UNION"));
    }

    @Test
    public void otherBridge() {
        // The JSON array string and the position pass unchanged as extras to ImageDetailsActivity.
        js.getImageUrl("[\"http://img.example/1.jpg\"]", 1);
        Intent i = next();
        assertEquals(ImageDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("[\"http://img.example/1.jpg\"]", i.getStringExtra("imageUrls"));
        assertEquals(1, i.getIntExtra("position", 0));
        assertEquals("sq360", js.getChannnel());

        js.openQQQun("http://qm.qq.com/q/1");
        i = next();
        assertEquals("http://qm.qq.com/q/1", i.getDataString());
        // With activity checking off, the group link is aimed straight at the stock browser
        // component.
        assertEquals("com.android.browser.BrowserActivity", i.getComponent().getClassName());
        // With checking on and only org.browser resolving the link, the started intent carries no
        // explicit component.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "org.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://qm.qq.com/q/2")), browser);
        js.openQQQun("http://qm.qq.com/q/2");
        i = next();
        assertEquals("http://qm.qq.com/q/2", i.getDataString());
        assertNull(i.getComponent());
        shadowOf(activity.getApplication()).checkActivities(false);
        js.joinQQGroup("K7");
        // The key ends the URL-encoded link as &k=K7.
        assertTrue(next().getDataString().endsWith("%26k%3DK7"));

        // Three call forms: key:value pairs, one JSON object, and null, which leaves the event's
        // attributes null.
        js.onEvent("share", "a:1", "b:2");
        js.onEvent("buy", "{\"item\":\"tea\"}");
        js.onEvent("open", (String) null);
        assertEquals(3, MobclickAgent.events.size());
        assertEquals("2", MobclickAgent.events.get(0).attributes.get("b"));
        assertEquals("tea", MobclickAgent.events.get(1).attributes.get("item"));
        assertNull(MobclickAgent.events.get(2).attributes);

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13051234567");
        assertEquals("13051234567", js.getUserPhoneNumber());
        js.hasRegistered(true);
        assertTrue(SharedPreferencesUtils.getInstance().getBoolean(activity, "registered", false));

        // Copies the text as the clipboard's primary clip and confirms with a toast.
        js.onClickCopy("INV-42");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
