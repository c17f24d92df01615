/*
 * Drives the profile-completion page under Robolectric against the ApiServer held by TestServer.
 * signedIn adds a user, logs in through Api.login, and writes the phone and token into the "sq360"
 * preferences. Only then does it build the page, so the page starts with a session. submit fills
 * the nickname, WeChat and QQ fields and clicks submit. The tests check routing after a good save,
 * the client-side field rules, the server refusing a second save, and the double-back exit.
 */
package com.dravotra.sq360;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.LoginListener;
import com.dravotra.sq360.model.EventBusBean;
import com.dravotra.sq360.server.ApiServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImproveInformationActivityTest {

    private static final ApiServer API = TestServer.API;

    /**
     * Holds the last EventBusBean received while this test object is registered. Only
     * savesProfileAndOpensHome registers, so the field stays null in the other tests.
     */
    private EventBusBean event;

    @Subscribe
    public void onEvent(EventBusBean b) {
        event = b;
    }

    private static ImproveInformationActivity signedIn(String phone, boolean shop) throws Exception {
        API.addUser(phone, "abc123", null, shop);
        Context c = RuntimeEnvironment.getApplication();
        // One-slot array so the anonymous listener can hand the login reply out. The reply's
        // "token" field is read once the reply is set.
        JSONObject[] r = new JSONObject[1];
        Api.login(c, phone, "abc123", new LoginListener() {
            public void onSuccess(JSONObject o) { r[0] = o; }
            public void onFail(int e, String d) { }
        });
        TestServer.idleUntil(() -> r[0] != null);
        // commit() writes synchronously, so the session is saved before open() builds the activity
        // that reads it.
        c.getSharedPreferences("sq360", 0).edit().putString("loginPhone", phone)
                .putString("loginToken", r[0].getString("token")).commit();
        return open();
    }

    private static ImproveInformationActivity open() {
        return Robolectric.buildActivity(ImproveInformationActivity.class).setup().get();
    }

    /**
     * Reads only s[0] to s[2], so extra entries, such as the expected toast in the rule cases, are
     * ignored. Passing fewer than three values throws.
     */
    private static void submit(ImproveInformationActivity a, String... s) {
        int[] ids = {R.id.info_user_name, R.id.info_wechat, R.id.info_qq};
        for (int i = 0; i < 3; i++) {
            ((TextView) a.findViewById(ids[i])).setText(s[i]);
        }
        a.findViewById(R.id.submit).performClick();
    }

    @Test
    public void savesProfileAndOpensHome() throws Exception {
        // Registered before signing in so an event posted during the save is caught. It is
        // unregistered before the final assertion.
        EventBus.getDefault().register(this);
        ImproveInformationActivity a = signedIn("13020000011", true);
        submit(a, "张三", "wx1", "12345678");
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        ApiServer.User u = API.user("13020000011");
        assertEquals("张三/wx1/12345678", u.username + "/" + u.wechat + "/" + u.qq);
        SharedPreferences p = a.getSharedPreferences("sq360", 0);
        // For a shop owner, all three flags must be true after the save. The false defaults make a
        // missing key fail.
        assertTrue(p.getBoolean("isFirstIntoMain", false) && p.getBoolean("hasOpenedShop", false)
                && p.getBoolean("hasUserName", false));
        EventBus.getDefault().unregister(this);
        assertTrue(event.getFinishTaskOne());
    }

    @Test
    public void nicknameWechatQqRules() {
        ImproveInformationActivity a = open();
        // The nickname must be 1 to 6 Chinese characters. "张3" fails for its digit and the
        // seven-character name fails for length. An empty WeChat field is reported before an empty
        // QQ field.
        String[][] cases = {{"", "wx", "1", "请输入昵称"}, {"张3", "wx", "1", "昵称为1-6位汉字"},
                {"张三李四王五赵", "wx", "1", "昵称为1-6位汉字"}, {"张三", "", "", "请输入微信号"}, {"张三", "wx", "", "请输入QQ号"}};
        for (String[] c : cases) {
            // Cleared each round so the latest toast is the one this submit raised.
            ShadowToast.reset();
            submit(a, c);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // Rejected input must leave the progress bar hidden and open nothing.
            assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void withoutShopOpensShopPageAndSecondSaveShowsServerError() throws Exception {
        ImproveInformationActivity a = signedIn("13020000012", false);
        submit(a, "张三", "wx", "1");
        TestServer.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), i.getComponent().getClassName());
        // A user without a shop is sent to the shop page with flag 1.
        assertEquals("1 https://m.shop-app.example/mobile/home/shop", i.getIntExtra("flag", 0) + " " + i.getStringExtra("url"));
        assertTrue(a.isFinishing());
        // A fresh page for the same signed-in user. The server answers the second save with the
        // profile-already-completed message, and nothing is opened.
        ImproveInformationActivity b = open();
        submit(b, "李四", "wx2", "2");
        TestServer.idleUntil(() -> "资料已完善，不能重复提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, b.findViewById(R.id.progressbar).getVisibility());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void doubleBackStoresExitPageAndClosesPages() {
        // Opened first so the test can check that the double back also closes other open pages.
        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ImproveInformationActivity a = open();
        a.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        // Runs posted work so the finishing and the stored exit page take effect before the
        // checks. exitPage 4 marks this page, matching the page numbers LaunchTest maps.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, a.getSharedPreferences("sq360", 0).getInt("exitPage", 0));
        assertTrue(a.isFinishing() && other.isFinishing());
    }
}
