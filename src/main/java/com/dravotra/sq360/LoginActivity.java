/*
 * Login screen: the user types a phone number and a password, with suggestions drawn from numbers
 * saved locally through SQLiteOperation, and the pair goes to Api.login. The reply's tokens and
 * shop flag are stored in shared preferences and decide the next screen: completing the profile,
 * the home screen or the open-shop web page. A CLOSE_PAGES receiver registered in initView and
 * removed in onDestroy lets any page, this one included, close the login screen. A second back
 * press within two seconds marks this page as the exit point and sends that broadcast, and onStop
 * cancels login requests.
 */
package com.dravotra.sq360;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.LoginListener;
import com.dravotra.sq360.db.SQLiteOperation;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.views.webview.SQWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */

public class LoginActivity extends BaseActivity {

    /**
     * A second back press within 2000 ms of the first exits.
     */
    private static final int TIME_INTERVAL = 2000;

    private TextView loginBack;
    private AutoCompleteTextView userName;
    private EditText userPassword;
    private Button loginButton;
    private TextView openShop;

    /**
     * Local store of phone numbers; it feeds the suggestion list and gets each number that passes
     * the empty checks.
     */
    private SQLiteOperation db;

    private long mBackPressed;

    private String phone,password;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        loginBack = (TextView)findViewById(R.id.login_back);
        userName = (AutoCompleteTextView) findViewById(R.id.user_name);
        userPassword = (EditText)findViewById(R.id.user_password);
        loginButton = (Button)findViewById(R.id.login_button);
        openShop = (TextView)findViewById(R.id.open_shop);

        // Registered here and unregistered in onDestroy; any CLOSE_PAGES sender, including the
        // double back press on this screen, finishes this activity.
        Constants.registerReceiver(this, Constants.CLOSE_PAGES, broadcastReceiver);

        db = new SQLiteOperation(this);

        // Suggestions are read once while the view is built; a number inserted later appears only
        // when the screen is built again, and a null result leaves the field without suggestions.
        List<String> list = db.selectAll();
        if (list != null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_drop_down, list);
            userName.setAdapter(arrayAdapter);
        }
    }

    /**
     * Finishing on the close broadcast lets a double back press on another page also close the
     * login screen.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----------Login:接收到广播,页面关闭了----------");
            finish();
        }
    };


    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        if (loginBack != null) {
            loginBack.setOnClickListener(this);
        }
        if (openShop != null) {
            openShop.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back: //返回
                finish();
                break;
            case R.id.login_button: //登录
                attemptLogin();
                MobclickAgent.onEvent(this,"click_btn_me_login");
                break;
            case R.id.open_shop: //开店
                // The register screen replaces this one instead of opening on top of it.
                openActivityAndFinish(RegisterActivity.class);
                MobclickAgent.onEvent(this,"click_btn_me_regist");
                break;
        }
    }

    //登录校验
    private void attemptLogin() {
        // Store values at the time of the login attempt.
        phone = userName.getText().toString().trim();
        password = userPassword.getText().toString().trim();
        // Both fields empty gives one combined message before the single-field checks.
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
            showShort("请输入账号和密码");
        } else if (TextUtils.isEmpty(phone)) {
            showShort("请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            showShort("请输入密码");
        } else {
            // The number is stored before the request is sent, so it stays as a suggestion even
            // when the login fails.
            db.insert(phone);
            userLogin();
        }
    }

    // 登录
    private void userLogin(){
        loadingAlphaAnimation(0);
        Api.login(this, phone, password, new LoginListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                stopAlphaAnimation();
                // For absent keys optString gives an empty string and optBoolean gives false, so a
                // reply without application is stored as no shop.
                SharedPreferencesUtils.getInstance().saveString(LoginActivity.this, Constants.PREF_KEY_RONG_TOKEN,jsonObject.optString("rc_token")); //rongIM token
                SharedPreferencesUtils.getInstance().saveString(LoginActivity.this, "loginPhone", jsonObject.optString("phone")); //登录账号
                SharedPreferencesUtils.getInstance().saveString(LoginActivity.this, "loginToken", jsonObject.optString("token")); //登录token
                SharedPreferencesUtils.getInstance().saveBoolean(LoginActivity.this, "hasOpenedShop", jsonObject.optBoolean("application")); //是否已经开店

                // A missing username can arrive as an empty string or as the text "null"; both
                // lead to ImproveInformationActivity through openActivity, the only branch that
                // does not also finish this screen.
                if (TextUtils.isEmpty(jsonObject.optString("username")) || "null".equals(jsonObject.optString("username"))) {
                    openActivity(ImproveInformationActivity.class);
                } else {
                    // application true means the shop already exists, so the user goes home;
                    // otherwise the open-shop web page opens and this screen finishes.
                    if (jsonObject.optBoolean("application")) {     //已经开店
                        openActivityAndFinish(HomeActivity.class);
                    } else {
                        openActivityPutExtras(WebDetailActivity.class, WebDetailActivity.INTENT_FLAG_URL, SQWebView.HOST + Api.PATH_OPEN_SHOP);
                        finish();
                    }
                }
            }

            @Override
            public void onFail(int statusCode, String data) {
                stopAlphaAnimation();
                // A body that is not JSON falls back to the generic failure text; a JSON body
                // without error_msg shows an empty string.
                try {
                    JSONObject object = new JSONObject(data);
                    String errorMsg = object.optString("error_msg");
                    showShort(errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showShort("登录失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {   //监听返回键

        // Same window as elsewhere: presses at t=5000 and t=6200 exit, while a second press at
        // t=7500 only shows the hint again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            // LOGIN_PAGE marks the login screen as the exit point before the other pages are closed.
            SharedPreferencesUtils.getInstance().saveInt(this, "exitPage", Api.LOGIN_PAGE); //退出页面标记
            Constants.sendBroadcast(this, Constants.CLOSE_PAGES);
            super.onBackPressed();
            return;
        } else {
            Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including the one after a successful login finishes this screen.
        Api.cancelAllLogin();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the receiver does not outlive the activity.
        Constants.unregisterReceiver(this, broadcastReceiver);
    }
}
