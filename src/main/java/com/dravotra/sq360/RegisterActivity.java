/*
 * Runs the phone-number registration screen. Each click first copies the trimmed phone field into
 * phone; then either userCode asks Api.postCode for a verification code, or attemptRegister checks
 * the code, password and agreement flag before userRegister posts them. MyResponseListener stores
 * the returned tokens and flags through SharedPreferencesUtils and opens
 * ImproveInformationActivity or HomeActivity. A phone that passes every check is saved through
 * SQLiteOperation and offered back as a suggestion in the phone field. A CLOSE_PAGES broadcast,
 * registered in initView and unregistered in onDestroy, finishes the page, and a second back press
 * within TIME_INTERVAL sends that broadcast itself.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.ResponseListener;
import com.dravotra.sq360.api.VerificationCodeListener;
import com.dravotra.sq360.db.SQLiteOperation;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.CountDownTimerUtils;
import com.dravotra.sq360.utils.MD5;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity {

    private TextView rgBack;  // 返回

    private AutoCompleteTextView rgUserName;// 手机号

    private EditText rgUserPassword; // 密码

    private Button registerButton;  // 注册按钮

    private TextView getVerificationCode; // 获取验证码

    private EditText rgVerificationCode; // 验证码

    private CheckBox checkBox;

    /**
     * Starts true, so the agreement counts as accepted until the check box reports a change; the
     * listener in initListener is the only code that writes it.
     */
    private boolean checked = true;

    private TextView registrationAgreement;// 用户注册协议

    /**
     * Opened in initView, where selectAll feeds the phone suggestions; insert in attemptRegister
     * adds each phone that passes all checks.
     */
    private SQLiteOperation db;

    /**
     * Set from the phone field at the start of every onClick, so userCode and attemptRegister
     * validate the text present at that click.
     */
    private String phone;// 手机号

    /**
     * Also saved as verificationCode after a successful registration, which lets attemptRegister
     * refuse the same code later.
     */
    private String code;// 验证码

    private TextView toLogin;// 立即登录

    private String password;// 密码

    /**
     * Time of the last back press that did not exit, 0 until the first press; onBackPressed
     * compares it with TIME_INTERVAL.
     */
    private long mBackPressed;
    private static final int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);
        // The broadcastReceiver field is initialized when the object is constructed, so it already
        // exists when it is registered here; onDestroy unregisters it.
        Constants.registerReceiver(this,Constants.CLOSE_PAGES,broadcastReceiver);
        rgBack = (TextView) findViewById(R.id.rg_back);
        rgUserName = (AutoCompleteTextView) findViewById(R.id.rg_user_name);
        rgVerificationCode = (EditText) findViewById(R.id.rg_verification_code);
        getVerificationCode = (TextView) findViewById(R.id.get_verification_code);
        rgUserPassword = (EditText) findViewById(R.id.rg_user_password);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        registrationAgreement = (TextView) findViewById(R.id.registration_agreement);
        registerButton = (Button) findViewById(R.id.register_bt);
        toLogin = (TextView) findViewById(R.id.to_login);

        db = new SQLiteOperation(this);
        // Previously inserted phones become drop-down suggestions; with a null list the field gets
        // no adapter and shows no suggestions.
        List<String> list=db.selectAll();
        if(list != null) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.item_drop_down, list);
            rgUserName.setAdapter(arrayAdapter);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        // Each listener is attached only if its view was found in the layout, so a missing view
        // disables that action instead of failing.
        if (rgBack != null){
            rgBack.setOnClickListener(this);
        }
        if (getVerificationCode != null){
            getVerificationCode.setOnClickListener(this);
        }
        // 记录是否同意注册协议
        if(checkBox != null){
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the flag changes here; attemptRegister reads it as its last check
                    // before sending.
                    checked = isChecked;
                    MobclickAgent.onEvent(RegisterActivity.this, "click_btn_agree_protocol");
                }
            });
        }
        if (registrationAgreement != null){
            registrationAgreement.setOnClickListener(this);
        }
        if (registerButton != null){
            registerButton.setOnClickListener(this);
        }
        if (toLogin != null){
            toLogin.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (rgUserName != null){
            // Read before the switch so that every branch sees the current trimmed text, even the
            // branches that do not use it.
            phone = rgUserName.getText().toString().trim();
        }
        switch (v.getId()) {
            case R.id.rg_back:
                finish();
                break;
            case R.id.get_verification_code:
                userCode();
                MobclickAgent.onEvent(this, "click_btn_captcha");
                break;
            case R.id.register_bt:
                attemptRegister();
                MobclickAgent.onEvent(this, "click_btn_regist");
                break;
            case R.id.registration_agreement:
                // The agreement page opens on top and this page keeps its input; to_login below
                // replaces this page instead.
                openActivity(RegistrationAgreementActivity.class);
                MobclickAgent.onEvent(this, "click_btn_protocol");
                break;
            case R.id.to_login:
                openActivityAndFinish(LoginActivity.class);
                MobclickAgent.onEvent(this, "click_btn_regist_login");
                break;
            default:
                break;
        }
    }

    /**
     * 判断手机号码是否为合法手机号码
     *
     * @param phone:待检测的字符串
     * @return 正则表达式匹配正确返回true, 错误返回false
     */
    private boolean isPhoneValid(String phone) {
        // Matches exactly 11 digits starting with 1: "13812345678" passes, while "1381234567" (10
        // digits) and "23812345678" fail.
        String telRegex = "^1\\d{10}$";
        return Pattern.compile(telRegex).matcher(phone).matches();
    }

    /**
     * 获取验证码请求
     */
    private void userCode() {
        // Only the phone is checked before Api.postCode; the code passed to onSuccess is not kept,
        // because attemptRegister reads the code the user types.
        if (TextUtils.isEmpty(phone)) {
            showShort("请输入手机号");
        } else if (!isPhoneValid(phone)) {
            showShort("请输入正确的手机号");
        } else {
            Api.postCode(this, phone, new VerificationCodeListener() {
                @Override
                public void onSuccess(String code) {
                    // Started only after the request succeeds, with the get-code view and the
                    // values 120000 and 1000, so a failed request leaves that view unchanged.
                    CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(RegisterActivity.this,
                            getVerificationCode, 120000, 1000);
                    mCountDownTimerUtils.start();
                }

                @Override
                public void onFail(int statusCode, String error) {
                    // The error body is parsed as JSON with an error_msg field; a non-JSON body
                    // only prints a stack trace and shows nothing, and a missing field shows an
                    // empty toast, since optString returns "".
                    try {
                        JSONObject errors = new JSONObject(error);
                        String errorMsg = errors.optString("error_msg");
                        showShort(errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 发送注册请求钱的各个条件判断
     */
    private void attemptRegister() {

        // Both fields are needed to build the request; if either was not found in the layout, the
        // attempt ends without a message.
        if (rgVerificationCode == null || rgUserPassword == null){
            return;
        }

        code = rgVerificationCode.getText().toString().trim();
        password = rgUserPassword.getText().toString().trim();
        // Checks run in this order and only the first failing one shows its message; for example,
        // an empty code together with an empty password reports the code.
        if (TextUtils.isEmpty(phone)) {
            showShort("请输入手机号");

        } else if (!isPhoneValid(phone)) {
            showShort("请输入正确的手机号");

        } else if (TextUtils.isEmpty(code)){
            showShort("请输入验证码");

        } else if (SharedPreferencesUtils.getInstance().getBoolean(this, "registerSuccess", false)
                && code.equals(SharedPreferencesUtils.getInstance().getString(this, "verificationCode"))){
            // Reached when an earlier registration succeeded and the typed code equals the code
            // MyResponseListener saved, so a code that already completed a registration is
            // refused.
            showShort("验证码已失效，请重新获取");

        } else if (TextUtils.isEmpty(password)) {
            showShort("请设置密码");

        } else if (!isPasswordValid(password)){
            showShort("密码不得小于6位且不能全为数字");
        } else if(!checked){
            showShort("请先阅读并同意注册协议");
        }else {
            // The phone is saved for the suggestion list before the request is sent, so it is
            // stored whether or not registration then succeeds.
            db.insert(phone);
            userRegister();
        }
    }

    /**
     * 密码6位且不能全为数字
     */
    private boolean isPasswordValid(String password){
        boolean isValid = false;
        // Valid means at least 6 characters with at least one that is not 0-9: "123456" fails,
        // "12345a" passes at index 5, and "abc" fails on length; the loop stops at the first
        // non-digit.
        if (password.length() >= 6){
            for (int i = 0; i < password.length(); i++){
                if (!"0123456789".contains(String.valueOf(password.charAt(i)))){
                   isValid = true;
                   break;
                }
            }
        }
        return isValid;
    }

    /**
     * 用户注册请求
     */
    private void userRegister() {
        // The loading animation started here is stopped in both MyResponseListener callbacks.
        loadingAlphaAnimation(0);
        JSONObject params = Api.setPostRequestParams();
        // Fields are added only when Api.setPostRequestParams returns an object; the request below
        // is sent in either case.
        if (params != null) {
            try {
                params.put("phone", phone);
                // The password is sent as the result of MD5.getLoginEncryptPwd, while number
                // carries the trimmed text from the code field.
                params.put("password", MD5.getLoginEncryptPwd(password));
                params.put("number", code);
                params.put("channel", Api.getChannnel(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Api.request(this, Request.Method.POST, params, Api.URL_USERS_REGISTER, new MyResponseListener());
    }

    /**
     * Handles the register response; onSuccess writes the tokens, phone, user flags and the used
     * code before it picks the next page, so those values are in place when that page opens.
     */
    private class MyResponseListener implements ResponseListener {

        @Override
        public void onSuccess(JSONObject response) {
            stopAlphaAnimation();
            SharedPreferencesUtils.getInstance().saveString(RegisterActivity.this, Constants.PREF_KEY_RONG_TOKEN, response.optString("rc_token"));
            SharedPreferencesUtils.getInstance().saveString(RegisterActivity.this, "loginPhone", response.optString("phone"));
            SharedPreferencesUtils.getInstance().saveString(RegisterActivity.this, "loginToken", response.optString("token"));
            // optBoolean returns false for a missing key, so a response without new_user takes the
            // existing-user branch below.
            boolean newUser = response.optBoolean("new_user");
            boolean freeUser = response.optBoolean("free_user");
            SharedPreferencesUtils.getInstance().saveBoolean(RegisterActivity.this, "newUser", newUser);
            SharedPreferencesUtils.getInstance().saveBoolean(RegisterActivity.this, "freeUser", freeUser);
            SharedPreferencesUtils.getInstance().saveString(RegisterActivity.this, "verificationCode", code);
            // Together with verificationCode, this flag enables the repeat-code check in
            // attemptRegister.
            SharedPreferencesUtils.getInstance().saveBoolean(RegisterActivity.this, "registerSuccess", true);
            if (!newUser) {

                // An existing user whose username is empty or the literal "null" still goes to
                // ImproveInformationActivity on top of this page; only a named user reaches
                // HomeActivity, the one branch that finishes this page.
                if (TextUtils.isEmpty(response.optString("username")) || "null".equals(response.optString("username"))) {
                    openActivity(ImproveInformationActivity.class);
                } else {
                    openActivityAndFinish(HomeActivity.class);
                }
            } else {
                openActivity(ImproveInformationActivity.class);
            }
        }

        @Override
        public void onFail(int statusCode, String error) {
            // The animation stops before parsing, so it ends even when the body is not JSON and no
            // message is shown.
            stopAlphaAnimation();
            try {
                JSONObject errors = new JSONObject(error);
                String errorMsg = errors.optString("error_msg");
                showShort(errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Two presses within TIME_INTERVAL exit: a press at 10000 ms stores 10000, a second at
        // 11500 ms meets 12000 > 11500 and exits, and one at 12500 ms shows the toast again and
        // restarts the window. mBackPressed starts at 0, so the first press shows the toast.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()){
            // Stored as REGISTER_PAGE so SplashActivity opens this page on the next launch.
            SharedPreferencesUtils.getInstance().saveInt(this,"exitPage",Api.REGISTER_PAGE);
            // Pages registered for CLOSE_PAGES, as this one is in initView, finish when it
            // arrives; exitPage is saved before the broadcast goes out.
            Constants.sendBroadcast(this,Constants.CLOSE_PAGES);
            super.onBackPressed();
        }else{
            Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(RegisterActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(RegisterActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs every time the page stops, including when another page opens over it.
        Api.cancelAllRegister();
    }

    /**
     * Finishes this page when CLOSE_PAGES arrives, whoever sent it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----------Register:接收到广播,页面关闭了----------");
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView, so the receiver does not stay registered after the
        // page is destroyed.
        Constants.unregisterReceiver(this,broadcastReceiver);
    }
}
