/*
 * Collects a nickname, a wechat id and a qq number, validates them and submits them through
 * Api.improveInformation. attemptInformation captures the trimmed inputs into fields, checks them
 * in order, and only then calls improveInformation, which reads those fields. On success the
 * reply's flags are stored in shared preferences, the user is routed either to HomeActivity or to
 * the open-shop web page, and an EventBus event reports the step as done. A second back press
 * within two seconds marks this page as the exit point and broadcasts CLOSE_PAGES, and onStop
 * cancels outstanding requests.
 */
package com.dravotra.sq360;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.ImproveInformationListener;
import com.dravotra.sq360.model.EventBusBean;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.views.webview.SQWebView;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息
 */

public class ImproveInformationActivity extends BaseActivity {

    /**
     * Window in milliseconds: a second back press within 2000 ms of the first exits.
     */
    private static final int TIME_INTERVAL = 2000;

    private TextView infoBack;
    private EditText infoUserName;
    private EditText infoWechat;
    private EditText infoQQ;
    private Button submit;
    /**
     * Time of the last back press that only showed the hint; it starts at 0, so the first press
     * never exits.
     */
    private long mBackPressed;

    /**
     * Trimmed inputs from the latest submit attempt, read later by improveInformation.
     */
    private String userName,wechat,qq;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_improve_information);
        infoBack = (TextView)findViewById(R.id.info_back);
        infoUserName = (EditText)findViewById(R.id.info_user_name);
        infoWechat = (EditText)findViewById(R.id.info_wechat);
        infoQQ = (EditText)findViewById(R.id.info_qq);
        submit = (Button)findViewById(R.id.submit);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // The null checks keep listener setup from failing if the layout lacks either view.
        if (infoBack != null) {
            infoBack.setOnClickListener(this);
        }
        if (submit != null) {
            submit.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_back: //返回
                finish();
                break;
            case R.id.submit: //提交
                attemptInformation();
                // The analytics event is logged on every tap, whether or not validation passes.
                MobclickAgent.onEvent(this,"click_btn_submit");
                break;
        }
    }

    private void attemptInformation() {
        // When any of the input views is missing, nothing is read and nothing is submitted.
        if (infoUserName == null || infoWechat == null || infoQQ == null) {
            return;
        }

        // Store values at the time of the submit attempt.
        userName = infoUserName.getText().toString().trim();
        wechat = infoWechat.getText().toString().trim();
        qq = infoQQ.getText().toString().trim();

        // Checks stop at the first failure, so only one message shows at a time; the wechat and qq
        // fields are only checked for being nonempty.
        if (TextUtils.isEmpty(userName)) { //昵称不能为空
            showShort("请输入昵称");
        } else if (!attemptUserName(userName)) { //昵称不合格式
            showShort("昵称为1-6位汉字");
        } else if (TextUtils.isEmpty(wechat)) { //微信不能为空
            showShort("请输入微信号");
        } else if (TextUtils.isEmpty(qq)) { //qq不能为空
            showShort("请输入QQ号");
        } else {
            improveInformation();
        }
    }

    /**
     * 昵称只能输入汉字
     * @param userName
     * @return
     */
    private boolean attemptUserName(String userName) {
        // A name passes when it is nonempty, every character passes isUserNameValid, and it has at
        // most 6 characters: two Han characters pass, while "Tom" or seven Han characters fail.
        if (TextUtils.isEmpty(userName) || !isUserNameValid(userName) || userName.length()>6) {
            return false;
        }
        return true;
    }

    //校验用户名是否合法
    private boolean isUserNameValid(String userName){
        // The class covers U+4E00 to U+9FA5, the common CJK unified ideographs; each one-character
        // substring must match it in full.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        for (int i=0;i<userName.length();i++) {
            if (i<userName.length()){
                String s = userName.substring(i,i+1);
                Matcher m = p.matcher(s);
                if (!m.matches()){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 完善资料
     */
    private void improveInformation() {
        // The loading animation runs until either callback stops it.
        loadingAlphaAnimation(0);
        Api.improveInformation(this, userName, wechat, qq, new ImproveInformationListener() {
            @Override
            public void onSuccess(boolean isFirstInto, boolean hasOpenedShop) {
                stopAlphaAnimation();
                // isFirstIntoMain and hasOpenedShop come from the server reply, while hasUserName
                // is set true because the submit succeeded.
                SharedPreferencesUtils.getInstance().saveBoolean(ImproveInformationActivity.this, "isFirstIntoMain",isFirstInto);
                SharedPreferencesUtils.getInstance().saveBoolean(ImproveInformationActivity.this, "hasOpenedShop",hasOpenedShop);//是否已经开店
                SharedPreferencesUtils.getInstance().saveBoolean(ImproveInformationActivity.this, "hasUserName",true); //已填写昵称
                // Either branch leaves this screen: straight to HomeActivity, or to the open-shop
                // page in WebDetailActivity followed by finish.
                if (hasOpenedShop) { //已经开店
                    openActivityAndFinish(HomeActivity.class);
                } else {
                    openActivityPutExtras(WebDetailActivity.class, WebDetailActivity.INTENT_FLAG_URL, SQWebView.HOST + Api.PATH_OPEN_SHOP);
                    finish();
                }
                // The event with finishTaskOne set is posted after navigation starts, for any
                // EventBus subscriber tracking this step.
                EventBusBean eventBusBean = new EventBusBean();
                eventBusBean.setFinishTaskOne(true);
                EventBus.getDefault().post(eventBusBean);
            }

            @Override
            public void onFail(int statusCode, String data) {
                stopAlphaAnimation();
                try {
                    // The error body is parsed for error_msg; a body that is not JSON shows no
                    // message, and a missing key gives an empty string from optString.
                    JSONObject object = new JSONObject(data);
                    String errorMsg = object.optString("error_msg");
                    showShort(errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {   //监听返回键

        // Example: a press at t=10000 shows the hint and stores 10000; a press at 11500 exits
        // because 12000 > 11500, while one at 12500 only shows the hint again and restarts the
        // window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            // INFORMATION_PAGE marks this screen as the exit point. The broadcast closes every page registered
            // for CLOSE_PAGES.
            SharedPreferencesUtils.getInstance().saveInt(this, "exitPage", Api.INFORMATION_PAGE); //退出页面标记
            Constants.sendBroadcast(this, Constants.CLOSE_PAGES);
            // The base handling finishes this activity after the other pages have been told to
            // close.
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
        // Runs on every stop, including the one that follows finish after a successful submit.
        Api.cancelAllInformation();
    }

}
