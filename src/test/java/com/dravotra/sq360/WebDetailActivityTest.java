/*
 * Tests how WebDetailActivity picks and loads its URL from the "flag" and "url" extras, when it
 * adds signed token headers, how the back key maps pages to parent pages, finishes or asks for a
 * second press, and which page starts open native screens. It also covers the "SQUDAndroid"
 * bridge, the pay-result broadcast, Weibo response codes delivered through onNewIntent, and the
 * file chooser and camera callbacks of SQWebView. Login state is seeded through the
 * SharedPreferencesUtils singleton before each activity is opened, and most checks read
 * ShadowWebView's last loaded URL and headers.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dravotra.sq360.utils.MD5;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.views.webview.SQJSJavaObject;
import com.dravotra.sq360.views.webview.SQWebView;
import com.sina.weibo.sdk.api.share.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebDetailActivityTest {
    /**
     * App host; appUrlLoadsSigned shows it uses https, because the same path over http gets no
     * headers.
     */
    private static final String H = SQWebView.HOST;
    /**
     * Page base for the flag cases that load web pages instead of app pages.
     */
    private static final String W = "http://m.webapp.example/mobile/";
    private final SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance();

    private ActivityController<WebDetailActivity> open(Integer flag, String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebDetailActivity.class);
        // With a null flag no extras are set at all, so the url argument is ignored too.
        if (flag != null) i.putExtra("flag", flag).putExtra("url", url);
        return Robolectric.buildActivity(WebDetailActivity.class, i).setup();
    }

    private static SQWebView web(Activity a) {
        return (SQWebView) a.findViewById(R.id.webView);
    }

    @Test
    public void appUrlLoadsSigned() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        sp.saveString(c, "loginPhone", "13040000001");
        sp.saveString(c, "loginToken", "tok1");
        // The stored phone and token decide the headers sent with the first load.
        ShadowWebView w = shadowOf((WebView) web(open(1, H + "/mobile/users/tasks").get()));
        assertEquals(H + "/mobile/users/tasks", w.getLastLoadedUrl());
        Map<String, String> h = w.getLastAdditionalHttpHeaders();
        String ts = h.get("timespan");
        // The timestamp header is ten characters long and is also part of the signed string.
        assertEquals(10, ts.length());
        assertEquals("tok1", h.get("token"));
        // The sign is MD5.getSign over token, phone and timestamp joined in that order.
        assertEquals(MD5.getSign("tok1" + "13040000001" + ts), h.get("sign"));
        String plain = H.replace("https:", "http:") + "/mobile/users/tasks";
        assertNull(shadowOf((WebView) web(open(1, plain).get())).getLastAdditionalHttpHeaders());
    }

    @Test
    public void urlByFlagAndProgress() {
        // Flag 0 loads a "to_complete?" page, flag 2 the login page, no flag the home page and
        // flag 1 the given URL; none of them is on the app host, so none is signed.
        String[][] cases = {{"0", W + "to_complete?"}, {"2", W + "login"}, {null, W + "home"},
                {"1", "http://other.example/a"}};
        for (String[] k : cases) {
            WebDetailActivity a = open(k[0] == null ? null : Integer.valueOf(k[0]), k[1]).get();
            ShadowWebView w = shadowOf((WebView) web(a));
            assertTrue(w.getLastLoadedUrl(), w.getLastLoadedUrl().startsWith(k[1]));
            assertNull(w.getLastAdditionalHttpHeaders());
        }
        // Flag 0 with no URL still loads a URL ending with the channel parameter.
        assertTrue(shadowOf((WebView) web(open(0, null).get())).getLastLoadedUrl().endsWith("&channel=sq360"));
        WebDetailActivity a = open(null, null).get();
        View bar = a.findViewById(R.id.progressbar);
        // Progress 40 shows the bar and 100 hides it.
        shadowOf((WebView) web(a)).getWebChromeClient().onProgressChanged(web(a), 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf((WebView) web(a)).getWebChromeClient().onProgressChanged(web(a), 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    private boolean back(WebDetailActivity a) {
        // The result is true when the activity handled the key itself.
        return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backRules() {
        // Each pair is a child path and its parent: back loads the parent and keeps the activity
        // open.
        String[][] parents = {{"/mobile/to_complete", "/mobile/users/tasks"},
                {"/mobile/pay/franchise_pay_new", "/mobile/franchises"},
                {"/mobile/home/12/team_order", "/mobile/home/my_team"}};
        for (String[] p : parents) {
            WebDetailActivity a = open(1, H + p[0]).get();
            assertTrue(back(a));
            assertEquals(H + p[1], web(a).getUrl());
            assertFalse(a.isFinishing());
        }
        // The order page, even with a query string, finishes on back.
        WebDetailActivity a = open(1, H + "/mobile/home/order?x=1").get();
        assertTrue(back(a));
        assertTrue(a.isFinishing());
        a = open(1, H + "/mobile/other").get();
        ShadowWebView w = shadowOf((WebView) web(a));
        // With history, back returns to the previous entry.
        w.pushEntryToHistory(H + "/mobile/a");
        w.pushEntryToHistory(H + "/mobile/other");
        assertTrue(back(a));
        assertEquals(H + "/mobile/a", web(a).getUrl());
        assertFalse(a.isFinishing());

        Context c = RuntimeEnvironment.getApplication();
        // With hasOpenedShop false, the shop page asks for a second back press, then finishes and
        // stores exitPage 6.
        sp.saveBoolean(c, "hasOpenedShop", false);
        a = open(1, H + "/mobile/home/shop").get();
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(6, (int) sp.getInt(c, "exitPage", 0));
    }

    @Test
    public void pageStartAndBridge() {
        Context c = RuntimeEnvironment.getApplication();
        final int[] what = {0};
        // Records the "what" extra of the close broadcast so the test can check it after idling.
        LocalBroadcastManager.getInstance(c).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                what[0] = intent.getIntExtra("what", 0);
            }
        }, new IntentFilter("com.dravotra.sq360.CLOSE_NEWMAIN"));
        sp.saveString(c, "loginToken", "t");
        WebDetailActivity a = open(1, H + "/mobile/x").get();
        ShadowActivity s = shadowOf(a);
        SQWebView v = web(a);
        // Starting the shop page opens nothing.
        shadowOf((WebView) v).getWebViewClient().onPageStarted(v, H + "/mobile/home/shop", null);
        assertNull(s.getNextStartedActivity());
        // The login page opens LoginActivity, clears the token to "" and broadcasts what 1 once
        // the looper idles.
        shadowOf((WebView) v).getWebViewClient().onPageStarted(v, H + "/mobile/login", null);
        assertEquals(LoginActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        assertEquals("", sp.getString(c, "loginToken"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, what[0]);
        shadowOf((WebView) v).getWebViewClient().onPageStarted(v, H + "/mobile/home", null);
        // The home page opens HomeActivity without finishing this activity.
        assertEquals(HomeActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
        // With opened true, the root path opens nothing and finishes.
        sp.saveBoolean(c, "opened", true);
        shadowOf((WebView) v).getWebViewClient().onPageStarted(v, H + "/", null);
        assertNull(s.getNextStartedActivity());
        assertTrue(a.isFinishing());

        a = open(1, H + "/mobile/x").get();
        SQJSJavaObject js = (SQJSJavaObject) shadowOf((WebView) web(a)).getJavascriptInterface("SQUDAndroid");
        // The bridge opens GuideActivity, and its finish call closes the activity.
        js.backGuideActivity();
        assertEquals(GuideActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        js.finish();
        assertTrue(a.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payBroadcastWeiboAndFiles() throws Exception {
        ActivityController<WebDetailActivity> ctl = open(1, H + "/mobile/x");
        WebDetailActivity a = ctl.get();
        SQWebView v = web(a);
        // errCode 0 on this broadcast makes the page run its pay-result script.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("com.dravotra.sq360.BROADCAST").putExtra("errCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:SQUDJs.showAppPayResult()", shadowOf((WebView) v).getLastLoadedUrl());

        String[] toasts = {"分享成功", "取消分享", "分享失败"};
        for (int i = 0; i < 3; i++) {
            // Weibo codes 0, 1 and 2 map in that order to the three toasts.
            ctl.newIntent(new Intent().putExtra(BaseResponse.KEY_ERR_CODE, i));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }

        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };
        // stale starts non-null, so the null check proves the first callback got null when the
        // second chooser opened.
        final Uri[][] stale = {new Uri[0]};
        shadowOf((WebView) v).getWebChromeClient().onShowFileChooser(v, value -> stale[0] = value, null);
        // Discards the first chooser's intent so the next read sees the second one.
        shadowOf(a).getNextStartedActivityForResult();
        shadowOf((WebView) v).getWebChromeClient().onShowFileChooser(v, cb, null);
        assertNull(stale[0]);
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri pic = Uri.parse("content://media/external/images/media/7");
        // An OK result passes its data URI to the callback as a one-element array.
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().setData(pic));
        assertArrayEquals(new Uri[]{pic}, got[0]);

        shadowOf((WebView) v).getWebChromeClient().onShowFileChooser(v, cb, null);
        shadowOf(a).getNextStartedActivityForResult();
        // openCamera is private, so reflection calls it to start the camera request.
        java.lang.reflect.Method cam = SQWebView.class.getDeclaredMethod("openCamera");
        cam.setAccessible(true);
        cam.invoke(v);
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SQWebView.REQUEST_CAMERA, r.requestCode);
        // A camera result with no data delivers the file at cameraFilePath as the picked URI.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new java.io.File(v.cameraFilePath)), got[0][0]);
    }
}
