/*
 * Wraps a WebView that loads the app's server pages with signed login headers, routes login and
 * home pages to native screens, and decides where the back action leads. The two-argument
 * constructor wires it all: settings, the SQUDAndroid JavaScript bridge, a WebViewClient that
 * forwards navigation to an optional SQWebViewClient and injects a share button on product pages,
 * and a WebChromeClient that reports progress, keeps the title and opens an image picker for file
 * inputs. The pending file-chooser callbacks, current URL and title are fields shared by these
 * clients and the hosting Activity.
 */
package com.dravotra.sq360.views.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dravotra.sq360.HomeActivity;
import com.dravotra.sq360.LoginActivity;
import com.dravotra.sq360.WebDetailActivity;
import com.dravotra.sq360.listener.WebPageTitleListener;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.MD5;
import com.dravotra.sq360.utils.SharedPreferencesUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SQWebView extends WebView {

    private static final String TAG = SQWebView.class.getSimpleName();
    /**
     * Pending callback from the older openFileChooser path; it is handed null before being
     * replaced, so the page's earlier request still completes.
     */
    public ValueCallback<Uri> mUploadMessage;

    /**
     * Request codes passed to startActivityForResult, so the hosting Activity's result handling
     * can tell camera results from picker results.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_CHOOSE = 2;

    /**
     * Array-form callback from onShowFileChooser, kept apart from mUploadMessage because the two
     * paths deliver different types.
     */
    public ValueCallback<Uri[]> mUploadMessagesAboveL;

    private SQWebViewClient mSqWebViewClient;
    private SQJavaJSObject mJavaJSObject;

    public Uri cameraUri;
    public String cameraFilePath;

    /**
     * Base URL that links are compared with; matching code strips it with replaceFirst, so every
     * path pattern below starts at "/mobile" or similar.
     */
    public static final String HOST = "https://m.shop-app.example";
    public static final String HOST_BBS = "https://bbs.shop-app.example";
    public static final String PATH_MY_TASK = "/mobile/users/tasks";
    public static final String PATH_HOME = "/mobile/home";
    public static final String PATH_TEAM_ANALYTIC = "/mobile/home/my_team";
    public static final  String PATH_STOCK_MANAGE = "/mobile/franchises";


    private List<String> mUrls = new ArrayList<>();

    private WebPageTitleListener webPageTitleListener;

    /**
     * Set from onReceivedTitle, so it can lag behind currUrl, which is set as soon as a load
     * starts.
     */
    private String pageTitle;
    private String currUrl;

    public SQWebView(Context context) {
        super(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public SQWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // If getVersion fails it returns null, and the concatenation yields "SQUD-Android-null".
        webSettings.setUserAgentString("SQUD-Android-" + getVersion());
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // The web cache lives under the app's own cache directory, in a "webcache" subfolder.
        String appCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        // 取消保存密码
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }

        mJavaJSObject = new SQJavaJSObject(this);
        // The bridge name must stay "SQUDAndroid", because the script injected in onPageFinished
        // calls SQUDAndroid.showShareMenu.
        addJavascriptInterface(new SQJSJavaObject(this, mJavaJSObject), "SQUDAndroid");
        setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL the page navigates to is appended here before the decision is made.
                mUrls.add(url);
                // With an SQWebViewClient set, its answer decides; the base SQWebViewClient
                // returns false, which lets the WebView load the URL itself.
                return getSqWebViewClient() != null ? mSqWebViewClient
                        .shouldOverrideUrlLoading(url) : super.shouldOverrideUrlLoading(
                        view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Runs on every page start, before currUrl is updated, and may start or finish
                // activities.
                judgeCurrentPageInWeb(url);
                currUrl = url;

                // The title bar is hidden only when both an SQWebViewClient and a title listener
                // are set.
                if (getSqWebViewClient() != null && webPageTitleListener != null) {
                    webPageTitleListener.goneTitleBar();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                System.out.println("-------url--------" + url);
                if (!TextUtils.isEmpty(url) && url.startsWith("https://shop-app-share.example")) {
                    // Stripping the share host leaves just the path, e.g. "/products/" followed by
                    // a 32-character id.
                    String urlPath = url.replaceFirst("https://shop-app-share.example", "");
                    // 商品详情页：把“去店铺”按钮改成分享按钮
                    if (patternFind(urlPath, "^/products/[a-zA-Z\\d]{32}")) {
                        // The injected script uses the page's jQuery ($) to turn the go-to-shop
                        // button into a share button that sends title, first slide image and
                        // current URL as JSON. This loadUrl call goes through the override, but a
                        // javascript: URL has no host, so isAppHost is false and no headers are
                        // added.
                        loadUrl("javascript:$('.go_to_shop').text('分享商品').attr('onclick','').unbind('click').click(function(){SQUDAndroid.showShareMenu(JSON.stringify({tab:'WEBPAGE',imageUrl:$('.swiper-wrapper img')[0].src,shareTitle:document.title,description:document.title,shareUrl:window.location.href}));return true;});");
                    }
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (getSqWebViewClient() != null) {
                    mSqWebViewClient.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Stored for getPageTitle; nothing else reacts to the title here.
                pageTitle = title;
            }

            // Not marked @Override because the SDK's WebChromeClient does not declare it; older
            // WebView versions call these overloads by name.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Log.d(TAG, "openFileChooser");
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                selectImage();
            }

            // Both shorter and longer overloads funnel into the two-argument version, ignoring the
            // accept type and capture hint.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any earlier callback is completed with null first, so the page is not left
                // waiting on it.
                if (mUploadMessagesAboveL != null) {
                    mUploadMessagesAboveL.onReceiveValue(null);
                }
                mUploadMessagesAboveL = filePathCallback;
                selectImage();
                // Returning true tells the WebView this view will deliver the result through
                // filePathCallback.
                return true;
            }
        });
    }

    public SQWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 页面开始加载时，根据链接处理登录页和首页
     *
     * @param url
     */
    public void judgeCurrentPageInWeb(String url) {
        // Only links on HOST are handled; BBS and share-host pages pass through untouched.
        if (!TextUtils.isEmpty(url) && url.startsWith(SQWebView.HOST)) {
            String urls = url.replaceFirst(SQWebView.HOST, "");
            Context context = getContext();
            // For example "/mobile/login?from=x" matches, as does plain "/mobile/login".
            if (patternFind(urls, "^/mobile/login?($|\\?.*)")) {
                Intent intent = new Intent(context,
                        LoginActivity.class);
                Intent closeIntent = new Intent(Constants.CLOSE_NEWMAIN_ACTION);
                LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
                closeIntent.putExtra("what", Constants.CLOSE_NEWMAIN_WHAT);
                // All stored preferences are cleared, which drops the login phone and token that
                // loadUrl signs with.
                SharedPreferencesUtils.getInstance().getEditor(context).clear().commit();
                context.startActivity(intent);
                // The broadcast goes out after LoginActivity is started, asking the screen that
                // listens for CLOSE_NEWMAIN_ACTION to close.
                mLocalBroadcastManager.sendBroadcast(closeIntent);
            }
            // Both "/mobile/home" with or without a query and the bare host with a trailing slash
            // count as the home page.
            if (patternFind(urls, "^/mobile/home?($|\\?.*)") || (HOST + "/").equals(url)) {
                // When "opened" is false a new HomeActivity is started; otherwise the context is
                // cast to WebDetailActivity and finished, so in that case this view must sit in a
                // WebDetailActivity.
                if (!SharedPreferencesUtils.getInstance().getBoolean(context, "opened", false)) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    context.startActivity(intent);
                } else
                    ((WebDetailActivity) context).finish();
            }
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void loadUrl(String url) {
        // Links off the app's hosts load plainly, without login headers.
        if (!isAppHost(url)) {
            super.loadUrl(url);
            return;
        }
        // Taking the first ten digits of the millisecond clock gives whole seconds, e.g.
        // 1234567890123 becomes "1234567890".
        String timespan = String.valueOf(System.currentTimeMillis()).substring(0, 10);
        long timestamp = Long.parseLong(timespan);
        String loginPhone = SharedPreferencesUtils.getInstance().getString(getContext(), "loginPhone");
        String token = SharedPreferencesUtils.getInstance().getString(getContext(), "loginToken");
        try {
            // The sign is the MD5 helper applied to token, phone and seconds concatenated in that
            // order; the server receives sign, token and seconds, but not the phone.
            String sign = MD5.getSign(token + loginPhone + timestamp);
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("sign", sign);
            extraHeaders.put("token", token);
            extraHeaders.put("timespan", timespan);
            super.loadUrl(url, extraHeaders);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断链接是否属于本应用的服务端
     * Only https links count, so the login headers never travel in cleartext.
     */
    private boolean isAppHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        // The scheme and host are read from the parsed URL; a URL without a host is rejected.
        if (host == null || !"https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
            return false;
        }
        // Hosts match case-insensitively against the three base URLs' hosts, so any path or query
        // on those hosts qualifies.
        for (String base : new String[]{HOST, HOST_BBS, "https://shop-app-share.example"}) {
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    public String getPageTitle() {
        return this.pageTitle;
    }

    public String getCurrentUrl() {
        return this.currUrl;
    }

    public void setWebPageTitleListener(WebPageTitleListener webPageTitleListener) {
        this.webPageTitleListener = webPageTitleListener;
    }

    /**
     * 正则的查找
     */
    private boolean patternFind(String str, String patternRegex) {
        // Uses find rather than matches, so a pattern anchored only with ^ matches any path that
        // begins that way.
        return Pattern.compile(patternRegex).matcher(str).find();
    }

    /**
     * Back-action handler that returns true when it consumed the action and false when the caller
     * should handle it. The checks run in order: root login or home pages and the unopened-shop
     * page return false, certain pages finish the WebDetailActivity, some sub-pages jump to a
     * fixed parent page, and the rest fall back to WebView history.
     */
    public boolean goPrePage() {

        boolean ret = false;
        if (getUrl() != null && getUrl().startsWith(HOST)) {
            String url = getUrl().replaceFirst(HOST, "");

            // On the login or home root, false lets the caller decide, e.g. leave the screen.
            if (patternFind(url, "^/mobile/login/?$") || patternFind(url, "^/mobile/home/?$")) {
                return ret;
            }

            // "hasOpenedShop" defaults to true, so this branch runs only when it was explicitly
            // stored as false.
            if (!SharedPreferencesUtils.getInstance().getBoolean(getContext(), "hasOpenedShop", true)) {
                System.out.println("-----------web,未开店-----------");
                if (patternFind(url, "^/mobile/home/shop?($|\\?.*)")) {
                    System.out.println("-----------web,当前是开店页-----------");
                    return ret;
                }
            }

            // Pages reached directly from the native home screen; backing out of them closes the
            // web screen instead of going back in history.
            String[] homingUrlPatterns = new String[]{
                    //首页-订单
                    "^/mobile/(home/order|jms_orders)/?($|\\?.*)",
                    "^/mobile/(home/product|products)/?($|\\?.*)",
                    "^/mobile/my_clearings/?($|\\?.*)",
                    "^/mobile/franchises/?($|\\?.*)",
                    "^/mobile/join_us/to_invite/?($|\\?.*)",
                    "^/mobile/join_us/my_team/?($|\\?.*)",
                    "^/mobile/vd_hire_score_cashes/?($|\\?.*)",
                    "^/mobile/home/my_team/?($|\\?.*)",
                    "^/mobile/home/visitor_history/?($|\\?.*)",
                    "^/mobile/home/dynamic/?($|\\?.*)",
                    "^/mobile/users/tasks/?($|\\?.*)",
            };

            for (String regex : homingUrlPatterns) {
                if (patternFind(url, regex)) {
                    Context context = getContext();
                    ((WebDetailActivity) context).finish();
                    return true;
                }
            }

            // Task sub-pages go back to the task list, e.g. "/mobile/users/training/5" loads HOST
            // + PATH_MY_TASK.
            String[] mytaskUrlPatterns = {"^/mobile/to_complete",
                    "^/mobile/users/training",
                    "^/mobile/users/join_the_team",};
            for (String regex : mytaskUrlPatterns) {
                if (patternFind(url, regex)) {
                    loadUrl(HOST + PATH_MY_TASK);
                    return true;
                }
            }

            // Franchise payment pages go back to the stock management page.
            String[] franchisesUrlPatterns = {
                    "^/mobile/pay/franchise_pay_new"
            };
            for (String regex : franchisesUrlPatterns) {
                if (patternFind(url, regex)) {
                    loadUrl(HOST + PATH_STOCK_MANAGE);
                    return true;
                }
            }
            // Team sub-pages take a numeric id of up to 11 digits, e.g.
            // "/mobile/home/42/team_order?x=1" loads the team analytics page.
            String[] teamAnalyticUrlPatterns = {
                    "^/mobile/home/\\d{1,11}/billing_team_member($|\\?)",
                    "^/mobile/home/\\d{1,11}/new_team_member($|\\?)",
                    "^/mobile/home/\\d{1,11}/(manage_daily|manage_weekly|manage_monthly)($|\\?)",
                    "^/mobile/home/\\d{1,11}/team_order($|\\?)",
            };
            for (String regex : teamAnalyticUrlPatterns) {
                if (patternFind(url, regex)) {
                    loadUrl(HOST + PATH_TEAM_ANALYTIC);
                    return true;
                }
            }

        }

        // On the forum's login, home, forum-list and search pages, back loads the app's home page.
        if (getUrl() != null && getUrl().startsWith(HOST_BBS)) {
            String url = getUrl().replaceFirst(HOST_BBS, "");

            String[] homingUrlPatterns = {
                    "^/member.php\\?mod=logging&action=login",
                    "^/home.php/?($|\\?.*)",
                    "^/forum.php/?($|\\?mobile=2)",
                    "^/forum.php\\?forumlist=1",
                    "^/search.php\\?mod=forum"
            };

            for (String regex : homingUrlPatterns) {
                if (patternFind(url, regex)) {
                    loadUrl(HOST + PATH_HOME);
                    return true;
                }
            }
        }

        // With no rule matched, normal history applies; with no history, false is returned.
        if (canGoBack()) {
            goBack();
            ret = true;
        }

        return ret;
    }

    public void setSqWebViewClient(SQWebViewClient sqWebViewClient) {
        mSqWebViewClient = sqWebViewClient;
    }

    public SQWebViewClient getSqWebViewClient() {
        return mSqWebViewClient;
    }

    public SQJavaJSObject getJavaJSObject() {
        return mJavaJSObject;
    }

    /**
     * Returns the app's versionName, or null when the package lookup throws.
     */
    public String getVersion() {
        String version = null;
        try {
            PackageManager manager = getContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getContext().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Completes both pending callbacks with null and clears them, so the page's file input is
     * released when a dialog is cancelled.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (mUploadMessagesAboveL != null) {
                mUploadMessagesAboveL.onReceiveValue(null);
                mUploadMessagesAboveL = null;
            }
        }
    }

    /**
     * 选择照片
     */
    private void selectImage() {
        chosePicture();
    }

    private void chosePicture() {
        // Asks for any image via a system chooser; the result returns to the hosting Activity with
        // REQUEST_CHOOSE, which requires the context to be an Activity.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // "android.intent.action.GET_CONTENT"
        innerIntent.setType("image/*"); // 查看类型
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        ((Activity) getContext()).startActivityForResult(wrapperIntent, REQUEST_CHOOSE);
    }

    /**
     * Returns the picked Uri only when it has a path; with no data it returns null silently, and
     * with a null path it shows a toast and returns null.
     */
    public Uri afterChosePic(Intent data) {
        if (data != null && data.getData() != null) {
            // 得到图片的全路径
            String path = data.getData().getPath();
            if (path != null) {
                return data.getData();
            } else {
                Toast.makeText(getContext(), "选择的图片为空", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        return null;
    }

    /**
     * Builds a timestamped .jpg path in a "temp" folder on external storage, creates the parent
     * folders or deletes an existing file at that path, then passes the file Uri as the camera's
     * output with REQUEST_CAMERA.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 调用android的相机
        cameraFilePath = Environment.getExternalStorageDirectory().getPath() + "/temp/" + System.currentTimeMillis() + ".jpg";

        File file = new File(cameraFilePath);
        if (!file.exists()) {
            File fileParent = file.getParentFile();
            fileParent.mkdirs();
        } else if (file.exists()) {
            file.delete();
        }

        cameraUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        ((Activity) getContext()).startActivityForResult(intent, REQUEST_CAMERA);
    }
}
