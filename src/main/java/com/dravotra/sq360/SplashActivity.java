package com.dravotra.sq360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 开屏页过度页面
 */
public class SplashActivity extends Activity {
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobclickAgent.onEvent(this, "visit_page_splash");
        // Read once, before the 3000 ms delay begins.
        final String userToken = SharedPreferencesUtils.getInstance().getString(this, "loginToken");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // The default 1 opens the guide; other values are stored on exit, e.g.
                // RegisterActivity stores 3 to reopen registration.
                int pageFlag = SharedPreferencesUtils.getInstance().getInt(SplashActivity.this, "exitPage", 1);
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
     * given. Page 6 also adds flag 1 and a url extra.
     */
    public Intent judgeStartActivity(int flag, Intent intent){
        switch (flag){
            case 1 :
                intent.setClass(this,GuideActivity.class);
                break;
            case 2 :
                intent.setClass(this,LoginActivity.class);
                break;
            case 3 :
                intent.setClass(this,RegisterActivity.class);
                break;
            case 4 :
                intent.setClass(this,ImproveInformationActivity.class);
                break;
            case 5 :
                intent.setClass(this,HomeActivity.class);
                break;
            case 6 :
                intent.setClass(this,WebDetailActivity.class);
                intent.putExtra("flag",1);
                intent.putExtra("url", "https://m.shop-app.example/mobile/home/shop"
                        .replaceFirst("http://wunion.partner.example","https://m.shop-app.example"));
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
