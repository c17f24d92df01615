/*
 * Robolectric tests for the registration screen: they type into its phone, code and password
 * fields, click its buttons and check the latest toast, the next started activity, the "sq360"
 * SharedPreferences and the code button's countdown label. Requests go to the shared
 * TestServer.API, and TestServer.idleUntil pumps the main looper until the server's reply has been
 * handled. Each open() call makes a fresh activity, so later assertions can read state that an
 * earlier instance saved.
 */
package com.dravotra.sq360;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.*;

import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.utils.MD5;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Reading TestServer.API in this static initializer starts the server and sets its host
     * property before open() builds the first activity.
     */
    private static final ApiServer API = TestServer.API;

    /**
     * setup() takes the activity through create, start and resume, so its views and listeners
     * exist when the test touches them.
     */
    private static RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * findViewById is generic, so callers can still cast the result to AutoCompleteTextView or
     * CheckBox when the layout declares that type.
     */
    private static TextView v(RegisterActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * All three fields are set before the click, so each call runs the whole validation chain once
     * on exactly these values.
     */
    private static void fill(RegisterActivity a, String phone, String code, String pw) {
        v(a, R.id.rg_user_name).setText(phone);
        v(a, R.id.rg_verification_code).setText(code);
        v(a, R.id.rg_user_password).setText(pw);
        v(a, R.id.register_bt).performClick();
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call returns the activity started
     * after it, or null.
     */
    private static String started(RegisterActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void requestsCodeAndRegisters() throws Exception {
        RegisterActivity a = open();
        String n = "13020000001";
        v(a, R.id.rg_user_name).setText(n);
        // The code request is asynchronous; the server only learns the code once the reply path
        // has run, hence the wait on codeFor.
        v(a, R.id.get_verification_code).performClick();
        TestServer.idleUntil(() -> API.codeFor(n) != null);
        String code = API.codeFor(n);
        fill(a, n, code, "abc123");
        // peek rather than get, so that started(a) on the next line can still consume the same
        // intent.
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(ImproveInformationActivity.class.getName(), started(a));
        ApiServer.User u = API.user(n);
        assertEquals(MD5.encrypt("abc123"), u.password);
        SharedPreferences p = a.getSharedPreferences("sq360", 0);
        // The four stored values are concatenated in one fixed order, so a value saved under the
        // wrong key makes the strings differ.
        assertEquals(u.token + u.rcToken + n + code, p.getString("loginToken", "") + p.getString("rong_token", "")
                + p.getString("loginPhone", "") + p.getString("verificationCode", ""));
        assertTrue(p.getBoolean("newUser", false) && p.getBoolean("registerSuccess", false));
        // A new instance lists the registered phone first in its autocomplete adapter, so the
        // number persists beyond the activity that registered it.
        assertEquals(n, ((AutoCompleteTextView) v(open(), R.id.rg_user_name)).getAdapter().getItem(0));
    }

    @Test
    public void registerRulesInOrder() {
        RegisterActivity a = open();
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(false);
        // Storing 111111 with registerSuccess true makes the row that enters that same code get
        // the fourth toast without any server call.
        a.getSharedPreferences("sq360", 0).edit().putBoolean("registerSuccess", true)
                .putString("verificationCode", "111111").commit();
        String p = "13020000002", c = "222222";
        // Each row is phone, code, password, expected toast; each row passes one more check than
        // the row before. "abc12" (five characters) and "123456" (digits only) both fail the
        // password rule.
        String[][] steps = {{"", "", "", "请输入手机号"}, {"123", "", "", "请输入正确的手机号"},
                {p, "", "", "请输入验证码"}, {p, "111111", "", "验证码已失效，请重新获取"},
                {p, c, "", "请设置密码"}, {p, c, "abc12", "密码不得小于6位且不能全为数字"},
                {p, c, "123456", "密码不得小于6位且不能全为数字"}, {p, c, "abc123", "请先阅读并同意注册协议"}};
        for (String[] s : steps) {
            // Clearing toasts makes the assertion see only the toast from this row.
            ShadowToast.reset();
            fill(a, s[0], s[1], s[2]);
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        assertNull(started(a));
        // No adapter on a fresh instance shows that no phone was saved, because no row got past
        // validation.
        assertNull(((AutoCompleteTextView) v(open(), R.id.rg_user_name)).getAdapter());
    }

    @Test
    public void codeRequestRulesAndCountdown() throws Exception {
        RegisterActivity a = open();
        TextView get = v(a, R.id.get_verification_code);
        get.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        v(a, R.id.rg_user_name).setText("123");
        get.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        v(a, R.id.rg_user_name).setText("13020000003");
        get.performClick();
        // The button becomes unclickable only after the server answers, so this waits for that
        // reply before reading the label.
        TestServer.idleUntil(() -> !get.isClickable());
        assertEquals("120重新获取", get.getText().toString());
        Spanned s = (Spanned) get.getText();
        assertEquals(Color.GRAY, s.getSpans(0, s.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // After 119 more seconds the label reads 1, so it starts at 120 and drops by one each
        // second; the next second restores the idle label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("1重新获取", get.getText().toString());
        assertFalse(get.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("点击获取", get.getText().toString());
        assertTrue(get.isClickable());
    }

    @Test
    public void wrongCodeShowsServerError() throws Exception {
        RegisterActivity a = open();
        // The server answers code 000000 with an error, which is shown as a toast; the progress
        // bar is hidden again and no screen is opened.
        fill(a, "13020000004", "000000", "abc123");
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
        assertNull(started(a));
    }

    @Test
    public void linksAndDoubleBack() {
        RegisterActivity a = open();
        a.findViewById(R.id.registration_agreement).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(RegistrationAgreementActivity.class.getName(), i.getComponent().getClassName());
        RegistrationAgreementActivity g = Robolectric.buildActivity(RegistrationAgreementActivity.class, i).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view on the agreement page contains this text, so the agreement body is
        // rendered once.
        g.findViewById(android.R.id.content).findViewsWithText(found, "本协议", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        g.findViewById(R.id.agreement_back).performClick();
        assertTrue(g.isFinishing());
        a.findViewById(R.id.to_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());

        // Two live instances: the double back on b must also finish other.
        RegisterActivity other = open(), b = open();
        b.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        b.onBackPressed();
        // Idling runs work posted by the second back press before the exitPage value and the
        // finishing states are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, b.getSharedPreferences("sq360", 0).getInt("exitPage", 0));
        assertTrue(b.isFinishing() && other.isFinishing());
    }
}
