/*
 * Tests the paths by which a web page shares content: the title-bar share button, the share menu
 * opened through the "SQUDAndroid" JavaScript bridge, the WeChat, Weibo and QQ share helpers
 * called directly, the image viewer and multi-image sharing to WeChat Moments. A local HttpServer
 * answers every path with the same PNG, records each path in arrival order, holds "/slow" paths
 * until a latch opens and answers "/none" paths with 404. setUp rebuilds that PNG and opens a
 * WebDetailActivity on PAGE before each test, and the tests read the share request from the next
 * started intent, from toasts or from WXAPIFactory.sentRequests. Because image downloads finish on
 * other threads, tests wait with TestServer.idleUntil before checking the result.
 */
package com.dravotra.sq360;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravotra.sq360.utils.QQShareUtils;
import com.dravotra.sq360.utils.WeiXinShareUtils;
import com.dravotra.sq360.utils.WeiboShareUtils;
import com.dravotra.sq360.views.webview.SQJSJavaObject;
import com.dravotra.sq360.views.webview.SQWebView;
import com.dravotra.sq360.wxapi.WXCircleShareActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Page loaded in setUp; the default title-bar share data in titleBar is built from this URL.
     */
    private static final String PAGE = "http://m.webapp.example/page";
    /**
     * Request paths in arrival order; guarded by its own lock when the server's pool threads add
     * to it at the same time.
     */
    private static final List<String> served = new ArrayList<>();
    /**
     * Written on the test thread in setUp and read by server threads, hence volatile.
     */
    private static volatile byte[] png;
    /**
     * A count of zero lets "/slow" requests through at once; wxCircleShare swaps in a count of one
     * to hold a download back.
     */
    private static volatile CountDownLatch slow = new CountDownLatch(0);
    /**
     * Built by a static initializer, so the server starts once when the class loads and all tests
     * share its base URL.
     */
    private static final String IMG = serve();
    private WebDetailActivity web;
    private ShadowWebView sw;
    private SQJSJavaObject js;

    private static String serve() {
        try {
            // Port 0 lets the system choose a free port; the real port is read back from
            // getAddress after start.
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.createContext("/", ex -> {
                String p = ex.getRequestURI().getPath();
                synchronized (served) { served.add(p); }
                // The wait ends after 5 seconds even if the latch stays closed, so a stuck test
                // cannot block the handler forever.
                try { if (p.startsWith("/slow")) slow.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                boolean ok = !p.startsWith("/none");
                // A length of -1 sends the 404 with no body.
                ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.length : -1);
                if (ok) ex.getResponseBody().write(png);
                ex.close();
            });
            // A cached pool gives each request its own thread, so a held "/slow" download does not
            // delay the others.
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            return "http://127.0.0.1:" + s.getAddress().getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUp() {
        // Cleared so that each test sees only the WeChat requests it made itself.
        WXAPIFactory.sentRequests.clear();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 PNG at quality 100, served as every image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        web = Robolectric.buildActivity(WebDetailActivity.class, new Intent().putExtra("flag", 1).putExtra("url", PAGE)).setup().get();
        sw = shadowOf((SQWebView) web.findViewById(R.id.webView));
        // The bridge object the page would call, taken from the interface registered under this
        // name.
        js = (SQJSJavaObject) sw.getJavascriptInterface("SQUDAndroid");
    }

    private static void install(String... pkgs) {
        for (String p : pkgs) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            // Registering the package makes the package manager report the app as installed;
            // shareDataRules shows each helper toasts before its app is installed.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    private static Intent next() {
        // Read from the application shadow, so intents started from any activity are seen; each
        // call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String titleShare(View bar) {
        bar.findViewById(R.id.title_bar_share).performClick();
        Intent i = next();
        assertEquals(ShareMenuActivity.class.getName(), i.getComponent().getClassName());
        // The menu receives the share JSON as the "shareData" extra, so tests compare strings.
        return i.getStringExtra("shareData");
    }

    @Test
    public void titleBar() {
        SQWebView wv = (SQWebView) web.findViewById(R.id.webView);
        // The page start and the received title set up the bar, which then shows "Shop" as its
        // title.
        sw.getWebViewClient().onPageStarted(wv, PAGE, null);
        sw.getWebChromeClient().onReceivedTitle(wv, "Shop");
        View bar = web.findViewById(R.id.titleBar2);
        String good = "{\"tab\":\"IMG\",\"shareUrl\":\"http://s.example/1.png\"}";
        // Valid IMG data with a shareUrl passes to the menu unchanged.
        js.showTitleBar(good);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Shop", ((TextView) bar.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals(good, titleShare(bar));
        // Fallback share data: favicon at the page's host root, the page title, an empty
        // description and the page URL, in single-quoted JSON.
        String def = "{'tab':'WEBPAGE','imageUrl':'http://m.webapp.example/favicon.ico','shareTitle':'Shop',"
                + "'description':'','shareUrl':'" + PAGE + "'}";
        // A null argument, WEBPAGE data with no imageUrl or description, and IMG data with no
        // shareUrl all fall back to that default.
        for (String bad : new String[]{null, "{\"tab\":\"WEBPAGE\",\"shareTitle\":\"t\",\"shareUrl\":\"u\"}", "{\"tab\":\"IMG\"}"}) {
            js.showTitleBar(bad);
            ShadowLooper.idleMainLooper();
            assertEquals(def, titleShare(bar));
        }
        // Unparseable JSON shows the toast at once, without idling the looper.
        js.showTitleBar("{bad");
        assertEquals("错误404", toast());
        // A new page start hides the bar again.
        sw.getWebViewClient().onPageStarted(wv, PAGE + "2", null);
        assertEquals(View.GONE, bar.getVisibility());
        bar.findViewById(R.id.title_bar_back).performClick();
        assertTrue(web.isFinishing());
    }

    private ShareMenuActivity menu(String data) {
        // All three apps are installed so the menu can send to each of them.
        install(WXAPIFactory.WECHAT_PACKAGE, WeiboShareSDK.WEIBO_PACKAGE, "com.tencent.mobileqq");
        js.showShareMenu(data);
        return Robolectric.buildActivity(ShareMenuActivity.class, next()).setup().get();
    }

    private Intent share(ShareMenuActivity m, int id) throws Exception {
        m.findViewById(id).performClick();
        // The menu finishes on every click; the test keeps clicking the same instance.
        assertTrue(m.isFinishing());
        Intent[] got = new Intent[1];
        // next() consumes the intent, so the lambda stores the first non-null one in got[0] and
        // stops calling next() after that; the thumbnail download makes the intent arrive later.
        TestServer.idleUntil(() -> got[0] != null || (got[0] = next()) != null);
        return got[0];
    }

    @Test
    public void shareMenuWebPage() throws Exception {
        String thumb = IMG + "/a.png", url = "http://s.example/p";
        ShareMenuActivity m = menu("{\"tab\":\"WEBPAGE\",\"imageUrl\":\"" + thumb + "\",\"shareTitle\":\"T\","
                + "\"description\":\"D\",\"shareUrl\":\"" + url + "\"}");
        // Array order gives scenes 0, 1 and 2 for these three WeChat buttons.
        int[] wx = {R.id.send_friend2, R.id.share_friends2, R.id.favorite};
        for (int scene = 0; scene < 3; scene++) {
            Intent i = share(m, wx[scene]);
            assertEquals(WXAPIFactory.WECHAT_PACKAGE, i.getPackage());
            assertEquals(scene, i.getIntExtra("scene", -1));
            assertEquals(url, i.getStringExtra("webpageUrl"));
            assertEquals("T", i.getStringExtra("title"));
            assertEquals("D", i.getStringExtra("description"));
            assertNotNull(i.getByteArrayExtra("thumbData"));
        }
        Intent wb = share(m, R.id.shareWeibo);
        assertEquals(WeiboShareSDK.WEIBO_PACKAGE, wb.getPackage());
        assertEquals(url, wb.getStringExtra("actionUrl"));
        assertEquals("T", wb.getStringExtra("title"));
        assertNotNull(wb.getByteArrayExtra("thumbData"));
        // QQ gets the thumbnail as a URL, not as downloaded bytes.
        Intent qq = share(m, R.id.shareQQ);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        assertEquals("D", qq.getStringExtra("summary"));
        assertEquals(url, qq.getStringExtra("targetUrl"));
        assertEquals(thumb, qq.getStringExtra("imageUrl"));
        Intent qz = share(m, R.id.shareQzone);
        assertEquals("T", qz.getStringExtra("title"));
        // Qzone takes the thumbnail as a one-element list.
        assertEquals(Arrays.asList(thumb), qz.getStringArrayListExtra("imageUrl"));
    }

    @Test
    public void shareMenuImage() throws Exception {
        String img = IMG + "/b.png";
        ShareMenuActivity m = menu("{\"tab\":\"IMG\",\"shareUrl\":\"" + img + "\"}");
        // In IMG mode WeChat gets image bytes, Weibo gets no link and QQ gets request type 5 with
        // the image URL.
        Intent i = share(m, R.id.share_friends2);
        assertEquals(1, i.getIntExtra("scene", -1));
        assertNotNull(i.getByteArrayExtra("imageData"));
        Intent wb = share(m, R.id.shareWeibo);
        assertNotNull(wb.getByteArrayExtra("imageData"));
        assertNull(wb.getStringExtra("actionUrl"));
        Intent qq = share(m, R.id.shareQQ);
        assertEquals(5, qq.getIntExtra("req_type", 0));
        assertEquals(img, qq.getStringExtra("imageUrl"));
    }

    @Test
    public void shareDataRules() throws Exception {
        // Built without extras; the helpers are called directly with this menu as context.
        ShareMenuActivity m = Robolectric.buildActivity(ShareMenuActivity.class).setup().get();
        String img = "{\"tab\":\"IMG\",\"shareUrl\":\"" + IMG + "/a.png\"}";
        WeiXinShareUtils.shareToWeixin(m, 0, img);
        assertEquals("您还未安装微信客户端", toast());
        WeiboShareUtils.shareToWeibo(m, WeiboShareSDK.createWeiboAPI(m, "k"), img);
        assertEquals("您还未安装微博客户端", toast());
        QQShareUtils.shareToQQ(m, 0, img);
        assertEquals("您还未安装QQ客户端", toast());
        install(WXAPIFactory.WECHAT_PACKAGE, WeiboShareSDK.WEIBO_PACKAGE, "com.tencent.mobileqq");
        // Error codes follow the index: "" gives 401, "{}" 402, IMG without shareUrl 403,
        // malformed JSON 404 and WEBPAGE without a title 405, the same for WeChat and QQ.
        String[] data = {"", "{}", "{\"tab\":\"IMG\"}", "{bad", "{\"tab\":\"WEBPAGE\",\"shareUrl\":\"u\"}"};
        for (int i = 0; i < data.length; i++) {
            ShadowToast.reset();
            WeiXinShareUtils.shareToWeixin(m, 0, data[i]);
            assertEquals("错误" + (401 + i), toast());
            ShadowToast.reset();
            QQShareUtils.shareToQQ(m, 0, data[i]);
            assertEquals("错误" + (401 + i), toast());
        }
        ShadowToast.reset();
        WeiXinShareUtils.shareToWeixin(m, 0, "{\"tab\":\"TEXT\",\"shareUrl\":\"u\"}");
        QQShareUtils.shareToQQ(m, 0, "{\"tab\":\"TEXT\",\"shareUrl\":\"u\"}");
        // TEXT data shows no toast from either helper.
        assertEquals(0, ShadowToast.shownToastCount());
        // The 404 for the image arrives after the download, so this waits for error 406; the Weibo
        // thumbnail 404 gives 407.
        WeiXinShareUtils.shareToWeixin(m, 0, "{\"tab\":\"IMG\",\"shareUrl\":\"" + IMG + "/none.png\"}");
        TestServer.idleUntil(() -> "错误406".equals(toast()));
        WeiboShareUtils.shareToWeibo(m, WeiboShareSDK.createWeiboAPI(m, "k"), "{\"tab\":\"WEBPAGE\",\"shareTitle\":\"t\","
                + "\"shareUrl\":\"u\",\"imageUrl\":\"" + IMG + "/none.png\"}");
        TestServer.idleUntil(() -> "错误407".equals(toast()));
        // None of the calls above sent a WeChat request or started any activity.
        assertEquals(0, WXAPIFactory.sentRequests.size());
        assertNull(next());
        assertNull(shadowOf(m).getNextStartedActivityForResult());
    }

    @Test
    public void imageViewer() throws Exception {
        install(WXAPIFactory.WECHAT_PACKAGE);
        // Storage must be mounted and DCIM must exist for the save to write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        // Index 1 opens the second of three images, so the counter shows the 1-based position over
        // the count.
        js.getImageUrl("{\"imageUrl\":[\"" + IMG + "/1.png\",\"" + IMG + "/2.png\",\"" + IMG + "/3.png\"]}", 1);
        ImageDetailsActivity a = Robolectric.buildActivity(ImageDetailsActivity.class, next()).setup().get();
        TextView count = (TextView) a.findViewById(R.id.imageCount);
        assertEquals("2/3", count.getText().toString());
        ViewPager pager = (ViewPager) a.findViewById(R.id.mviewPager);
        pager.setCurrentItem(2);
        assertEquals("3/3", count.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals(2, pager.getChildCount()); // the first page, off screen now, is removed
        a.findViewById(R.id.save).performClick();
        TestServer.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Lowercase hex MD5 of the image URL, zero-padded to 32 characters, is the saved file's
        // name.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((IMG + "/3.png").getBytes("UTF-8"))));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + md5 + ".jpg").length() > 0);
        // Confirming the dialog sends the saved image to WeChat in scene 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
        assertEquals(0, r.scene);
        assertTrue(r.message.mediaObject instanceof WXImageObject);

        js.getImageUrl("", 0); // an empty list opens too
        a = Robolectric.buildActivity(ImageDetailsActivity.class, next()).setup().get();
        // With no images the counter still shows index 0 plus 1 over a count of 0.
        assertEquals("1/0", ((TextView) a.findViewById(R.id.imageCount)).getText().toString());
        // Clicking save with no images must not throw.
        a.findViewById(R.id.save).performClick();
    }

    @Test
    public void wxCircleShare() throws Exception {
        // The second image sits on a "/slow" path so the test can see progress after the first
        // download.
        String data = "{\"images\":[\"" + IMG + "/c1.png\",\"" + IMG + "/slowc2.png\"],\"content\":\"Hi\"}";
        js.shareMultiImgWordToWX(data);
        // Kept so the same intent can start instances b and c later.
        Intent start = next();
        WXCircleShareActivity a = Robolectric.buildActivity(WXCircleShareActivity.class, start).setup().get();
        assertEquals("您还未安装微信客户端", toast());
        assertTrue(a.isFinishing());
        install(WXAPIFactory.WECHAT_PACKAGE);
        js.shareMultiImgWordToWX("{\"content\":\"Hi\"}");
        a = Robolectric.buildActivity(WXCircleShareActivity.class, next()).setup().get();
        assertEquals("分享内容不合法", toast());
        assertTrue(a.isFinishing());

        // Count one holds the "/slowc2" download until countDown below.
        slow = new CountDownLatch(1);
        WXCircleShareActivity b = Robolectric.buildActivity(WXCircleShareActivity.class, start).setup().get();
        TextView text = (TextView) b.findViewById(R.id.fullscreen_content);
        // The text reports one of two images done while the second is still held.
        TestServer.idleUntil(() -> "图片已下载1/2".equals(text.getText().toString()));
        slow.countDown();
        TestServer.idleUntil(() -> "分享中".equals(text.getText().toString()));
        Intent sent = next();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.getComponent().getClassName());
        // Two distinct stream URIs, one per downloaded image.
        assertEquals(2, new java.util.HashSet<>(sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)).size());
        assertEquals("Hi", sent.getStringExtra("Kdescription"));
        // c1 was requested before slowc2, so downloads start in list order.
        assertTrue(served.indexOf("/c1.png") < served.indexOf("/slowc2.png"));

        // insert returns null, so writing an image to the media store fails.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() { // a full gallery
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        WXCircleShareActivity c = Robolectric.buildActivity(WXCircleShareActivity.class, start).setup().get();
        // The failed save shows a toast and finishes the activity.
        TestServer.idleUntil(() -> "图片保存失败".equals(toast()));
        assertTrue(c.isFinishing());
    }
}
