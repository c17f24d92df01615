/*
 * Shows a splash screen for 3000 ms, then opens the page stored under exitPage in
 * SharedPreferencesUtils, or GUIDE_PAGE when nothing was stored, and finishes itself after
 * starting it. judgeStartActivity turns the stored value into the target activity, and onDestroy
 * removes the pending runnable.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.views.webview.SQWebView;
import com.umeng.analytics.MobclickAgent;

/**
 * 开屏页过度页面
 */
public class SplashActivity extends Activity {
    /**
     * Created with the activity on the main thread, so the delayed runnable also runs on the main
     * thread, where starting activities is allowed.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobclickAgent.onEvent(this, "visit_page_splash");
        // Read once, before the delay; both branches below pass the same arguments, so the target
        // depends only on exitPage.
        final String userToken = SharedPreferencesUtils.getInstance().getString(this, "loginToken");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The default GUIDE_PAGE opens the guide; other values are stored on exit, e.g.
                // RegisterActivity stores REGISTER_PAGE to reopen registration.
                int pageFlag = SharedPreferencesUtils.getInstance().getInt(SplashActivity.this, "exitPage", Api.GUIDE_PAGE);
                if (TextUtils.isEmpty(userToken)){
                    intent = judgeStartActivity(pageFlag,intent);
                }else{
                    intent = judgeStartActivity(pageFlag,intent);
                }
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

    /**
     * Maps the stored page number 1–6 to its target activity and returns the same intent it was
     * given. MAIN_PAGE also adds flag INTENT_FLAG_URL and a url extra.
     */
    public Intent judgeStartActivity(int flag, Intent intent){
        // A flag that matches no case returns the intent unchanged, with no target set.
        switch (flag){
            case Api.GUIDE_PAGE :
                intent.setClass(this,GuideActivity.class);
                break;
            case Api.LOGIN_PAGE :
                intent.setClass(this,LoginActivity.class);
                break;
            case Api.REGISTER_PAGE :
                intent.setClass(this,RegisterActivity.class);
                break;
            case Api.INFORMATION_PAGE :
                intent.setClass(this,ImproveInformationActivity.class);
                break;
            case Api.NEWMAIN_PAGE :
                intent.setClass(this,HomeActivity.class);
                break;
            case Api.MAIN_PAGE :
                intent.setClass(this,WebDetailActivity.class);
                intent.putExtra("flag",WebDetailActivity.INTENT_FLAG_URL);
                // The page URL is SQWebView.HOST followed by Api.PATH_OPEN_SHOP.
                intent.putExtra("url", SQWebView.HOST + Api.PATH_OPEN_SHOP);
                break;

        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(SplashActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(SplashActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the delay opens no page.
        handler.removeCallbacksAndMessages(null);
    }
}
