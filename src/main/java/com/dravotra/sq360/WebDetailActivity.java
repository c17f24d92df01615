/*
 * Hosts the app's web pages in an SQWebView and bridges native events into them. The "flag" intent
 * extra picks the start page and also decides how the back key behaves. A three-dot fade animation
 * runs while a page loads; the progress client and the animation chain share the animationBlocked
 * field to start and stop it. Weibo share responses become toasts, and a local WeChat-pay
 * broadcast makes the page show its payment result. Camera and gallery results are passed to
 * whichever of the web view's pending file-upload callbacks is set.
 */
package com.dravotra.sq360;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.listener.BaseUiListener;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.views.webview.SQWebView;
import com.dravotra.sq360.views.webview.SQWebViewClient;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class WebDetailActivity extends Activity implements IWeiboHandler.Response  {
	
	private final String TAG = WebDetailActivity.class.getSimpleName();

	private SQWebView webView;
	
	private IWeiboShareAPI mWeiboShareAPI;
	
	private LocalBroadcastManager localBroadcastManager;
	
	private RelativeLayout llProgress;
	
	private ImageView whitePoint1,whitePoint2,whitePoint3;
	
	private ImageView[] imageViews;
	
	/**
	 * Written by the progress client: 1 when a page reaches 100 so the dot chain stops after the
	 * dot now playing, 0 again when a new load starts.
	 */
	private int animationBlocked = 0;//0默认值代表没被阻塞，1代表阻塞
	
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
	 * the first press always shows the toast.
	 */
	private long mBackPressed;

    private static final int TIME_INTERVAL = 2000;// # milliseconds, desired time passed between two back presses.
	
	/**
	 * Values of the "flag" extra; a missing extra reads as -1 and, like any other value, loads the
	 * home page.
	 */
	public static final int INTENT_FLAG_REGISTER = 0;
	
	public static final int INTENT_FLAG_URL = 1;
	
	public static final int INTENT_FLAG_LOGIN = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		llProgress = (RelativeLayout) findViewById(R.id.progressbar);
		whitePoint1 = (ImageView) findViewById(R.id.white_point1);
		whitePoint2 = (ImageView) findViewById(R.id.white_point2);
		whitePoint3 = (ImageView) findViewById(R.id.white_point3);
		// Must be built before initView, because the progress client checks imageViews and
		// loadingAlphaAnimation indexes it with 0 to 2.
		imageViews = new ImageView[]{whitePoint1,whitePoint2,whitePoint3};
		initView();
		IntentFilter intentFilter = new IntentFilter(Constants.WX_PAY_ENTRY_ACTION);
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
		// Depends on initView having assigned webView just above.
		webView.getJavaJSObject().getRongIMUserInfo();
		// 创建微博 SDK 接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.WEIBO_KEY);
		mWeiboShareAPI.registerApp();
		// Handles the launching intent too, in case the activity was started by the Weibo client
		// returning a share result.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
	 * @param position 设置白点透明度动画
	 */
	public void loadingAlphaAnimation(final int position){
        // position must be 0, 1 or 2; the chain below keeps it in range with (position + 1) % 3,
        // so dot 2 wraps back to 0.
        final ImageView imageView = imageViews[position];
        imageView.setVisibility(View.VISIBLE);
		AlphaAnimation anim = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.progress_alpha);
		imageView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
				// The dots play in the order 0, 1, 2, 0 and so on, each fading and then hiding,
				// until the progress client sets the flag to 1.
				if(animationBlocked == 0){//0就播放下个白点动画
					loadingAlphaAnimation((position + 1) % 3);
				}
			}
		});
	}
	
	private void initView(){
		webView = (SQWebView)findViewById(R.id.webView);
		webView.setSqWebViewClient(new SQWebViewClient() {
			
			// Makes sure only one animation chain starts per load; otherwise every progress update
			// below 100 would start another chain.
			int loadingStep = 0;

			@Override
			public void onProgressChanged(int progress) {
				// When loading finishes, this blocks the chain, hides the overlay and resets
				// loadingStep so the next page load restarts the animation.
				if(progress == 100){
					animationBlocked = 1;
					llProgress.setVisibility(View.GONE);
					loadingStep = 0;
				}else{
					if(llProgress != null && imageViews != null){
						if(loadingStep == 0){
							llProgress.setVisibility(View.VISIBLE);
							animationBlocked = 0;
							loadingAlphaAnimation(0);
							loadingStep++;
						}
					}
				}
			}
     	});
		String registerUrl = "http://m.webapp.example/mobile/to_complete?" +
				"inviter_id=181&" +
				"inviter_id_md5=318559d81329f0afaa91f3f4f71457b5&" +
				"invitee_openid=&" +
				"invitee_openid_md5=d6e53e0c7dc34db002af0f2de628ac29&channel="+
				getChannnel();

		String loginUrl = "http://m.webapp.example/mobile/login";
		// Read once here and again in onKeyDown and onBackPressed, so the same intent governs the
		// whole life of the activity.
		int flag = getIntent().getIntExtra("flag", -1);
		if(flag == INTENT_FLAG_REGISTER){
			webView.loadUrl(registerUrl);
		}else if(flag == INTENT_FLAG_LOGIN){
            webView.loadUrl(loginUrl);
        }else if(flag == INTENT_FLAG_URL){
            String url = getIntent().getStringExtra("url");
            webView.loadUrl(url);
        }else{
        	webView.loadUrl("http://m.webapp.example/mobile/home");
		}
	}

	/**
	 * Returns the UMENG_CHANNEL manifest meta-data, or null if the package lookup fails or there
	 * is no meta-data; when null is concatenated into registerUrl it becomes the text "null".
	 */
	public String getChannnel(){
		String channel = null;
		try {
			PackageManager manager = getPackageManager();
			if (manager != null) {
				ApplicationInfo info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				if (info != null && info.metaData != null) {
					channel = info.metaData.getString("UMENG_CHANNEL");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	/**
	 * Returns the package's versionName, or null if any exception is thrown.
	 */
	public String getVersion(){
		String versionName = null;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		if (baseResponse != null) {
			// Only codes 0, 1 and 2 show a toast; any other code is ignored silently.
			switch (baseResponse.errCode) {
				case 0:// 成功
					Toast.makeText(this, R.string.weibo_share_success, Toast.LENGTH_SHORT).show();
					break;
				case 1:// 取消
					Toast.makeText(this, R.string.weibo_share_cancel, Toast.LENGTH_SHORT).show();
					break;
				case 2:// 失败
					Toast.makeText(this, R.string.weibo_share_failed, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside the URL flow, a back press on a login or register page opens GuideActivity and
		// finishes this one. The pages are found by stripping the site host prefix from the URL
		// and matching the path start, so a URL with a query string after /mobile/login still
		// matches.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.getUrl() != null &&
				INTENT_FLAG_URL != getIntent().getIntExtra("flag",-1)) {
			String url = webView.getUrl();
			String pUrl = url.replaceFirst(
					"http://m.webapp.example", "");
			Pattern pattern = Pattern.compile("^/mobile/login");
			Pattern patternRegister = Pattern.compile("^/mobile/register");
			Matcher matcher = pattern.matcher(pUrl);
			Matcher matcherRegister = patternRegister.matcher(pUrl);
			if (matcher.find() || matcherRegister.find()) {
				startActivity(new Intent(this, GuideActivity.class));
				this.finish();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK &&
				INTENT_FLAG_URL == getIntent().getIntExtra("flag", -1)) {
			// In the URL flow, if the web view can step back, the key is consumed. Otherwise
			// default handling continues, which leads to onBackPressed.
			if (this.webView.goPrePage()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed(){
		// Double-press exit applies only in the URL flow, when "hasOpenedShop" is stored as false
		// (the default is true) and the page is the open-shop page. For example, a press at 10000
		// ms stores the time; a press at 11500 ms passes 10000 + 2000 > 11500, saves exitPage as
		// MAIN_PAGE and exits.
		if(INTENT_FLAG_URL == getIntent().getIntExtra("flag",-1) && !SharedPreferencesUtils.getInstance().getBoolean(this, "hasOpenedShop", true)
				&& (SQWebView.HOST + Api.PATH_OPEN_SHOP).equals(webView.getUrl())){
			long now = System.currentTimeMillis();
			if(mBackPressed + TIME_INTERVAL > now){
                SharedPreferencesUtils.getInstance().saveInt(this, "exitPage", Api.MAIN_PAGE);
				super.onBackPressed();
			}else{
				Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mBackPressed = now;
			}
		}else if(INTENT_FLAG_URL == getIntent().getIntExtra("flag",-1)){
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, so the analytics session matches the time this
		// activity is in the foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(localBroadcastManager != null){
			// Undoes the registration done in onCreate.
			localBroadcastManager.unregisterReceiver(broadcastReceiver);
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getExtras().getInt("errCode");
			// Has the page's script bridge show the payment result; the error code is read from
			// the extras first.
			webView.getJavaJSObject().showAppPayResult();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The web view keeps one of two callback styles, an array callback and a single-Uri
		// callback. Each branch sends the result, or null on cancel, and then clears its callback.
		if (webView.mUploadMessagesAboveL != null) {
			onActivityResultAboveL(requestCode, resultCode, intent);
		}
		if(webView.mUploadMessage != null){
			Uri result = null;
			if (requestCode == SQWebView.REQUEST_CAMERA && resultCode == RESULT_OK) {
				// cameraFilePath is where SQWebView asked the camera to save the photo, so the
				// result is built from that file, not from the returned intent.
				File file = new File(webView.cameraFilePath);
				result = Uri.fromFile(file);
			}
			if (requestCode == SQWebView.REQUEST_CHOOSE && resultCode == RESULT_OK) {
				result = webView.afterChosePic(intent);
			}
			webView.mUploadMessage.onReceiveValue(result);
			webView.mUploadMessage = null;

			super.onActivityResult(requestCode, resultCode, intent);

			// The Tencent SDK receives every result except a successful gallery pick, because QQ
			// share callbacks arrive through this method.
			if (requestCode != SQWebView.REQUEST_CHOOSE || resultCode != RESULT_OK) {
				Tencent.onActivityResultData(requestCode, resultCode, intent, new BaseUiListener(this));//QQ分享要在main的onActivityResult中处理回调
			}
		}
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// Stays null on cancel, on an unknown request code, or when the pick has no data string;
		// null is still delivered below.
		Uri[] results = null;
		// Check that the response is a good one
		if (requestCode == SQWebView.REQUEST_CAMERA) {
			if (resultCode == RESULT_OK) {
				// Photo taken with the camera
				results = new Uri[]{Uri.fromFile(new File(webView.cameraFilePath))};
			}
		}
		if (requestCode == SQWebView.REQUEST_CHOOSE) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new Uri[]{Uri.parse(dataString)};
					}
				}
			}
		}
		// The callback is always answered and then cleared, so that the web view can start a new
		// file chooser afterwards.
		webView.mUploadMessagesAboveL.onReceiveValue(results);
		webView.mUploadMessagesAboveL = null;
	}

}
