/*
 * Tests LoginActivity against the ApiServer held by TestServer. login() fills the phone and
 * password and clicks the button. loginRoutes adds a user with the given username and shop flag,
 * logs in, and returns the intent the page starts. It also checks that the page closes only when
 * the user has a username. The tests cover stored session values, routing by username and shop,
 * client-side empty-field checks, server error toasts with the remembered account list, and the
 * double back.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.dravotra.sq360.db.SQLiteOperation;
import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final ApiServer API = TestServer.API;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtils sp = SharedPreferencesUtils.getInstance();

    private static void login(Activity page, String phone, String password) {
        ((EditText) page.findViewById(R.id.user_name)).setText(phone);
        ((EditText) page.findViewById(R.id.user_password)).setText(password);
        page.findViewById(R.id.login_button).performClick();
    }

    /**
     * A null username opens ImproveInformationActivity and leaves the login page open. With a
     * username, a shop owner goes to HomeActivity and anyone else to the shop web page.
     */
    private static Intent loginRoutes(String phone, String username, boolean shop) throws Exception {
        API.addUser(phone, "pw123456", username, shop);
        Activity page = Robolectric.setupActivity(LoginActivity.class);
        login(page, phone, "pw123456");
        TestServer.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(username != null, page.isFinishing());
        return next;
    }

    @Test
    public void loginThroughServerStoresTokensAndOpensHome() throws Exception {
        Intent next = loginRoutes("13010000001", "Shopkeeper", true);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ApiServer.User u = API.user("13010000001");
        // A successful login saves the user's Rong token, login token, phone and shop flag.
        assertEquals(u.rcToken, sp.getString(ctx, "rong_token"));
        assertEquals(u.token, sp.getString(ctx, "loginToken"));
        assertEquals("13010000001", sp.getString(ctx, "loginPhone"));
        assertTrue(sp.getBoolean(ctx, "hasOpenedShop", false));
    }

    @Test
    public void loginRoutesByUsernameAndShop() throws Exception {
        Intent next = loginRoutes("13010000002", null, true);
        assertEquals(ImproveInformationActivity.class.getName(), next.getComponent().getClassName());
        next = loginRoutes("13010000003", "Shopkeeper", false);
        assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("flag", 0));
        assertTrue(next.getStringExtra("url").endsWith("/mobile/home/shop"));
        // After a login without a shop the flag reads false even against a true default, so it is
        // written rather than left absent.
        assertFalse(sp.getBoolean(ctx, "hasOpenedShop", true));
    }

    @Test
    public void emptyFieldsShowMessagesAndSendNothing() {
        Activity page = Robolectric.setupActivity(LoginActivity.class);
        // Both empty, password empty, account empty: each case gives its own toast.
        String[][] cases = {{"", "", "请输入账号和密码"}, {"13010000004", "", "请输入密码"}, {"", "pw", "请输入账号"}};
        for (String[] c : cases) {
            login(page, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
        }
        // Rejected fields write no account row, so selectAll gives null.
        assertNull(new SQLiteOperation(ctx).selectAll());
    }

    @Test
    public void serverErrorsShowAndAccountIsOffered() throws Exception {
        API.addUser("13010000005", "right123", "Shopkeeper", true);
        Activity page = Robolectric.setupActivity(LoginActivity.class);
        // A wrong password for a known phone, then an unknown phone, then the first phone again.
        String[][] cases = {{"13010000005", "密码错误"}, {"13010000006", "该手机号未注册"}, {"13010000005", "密码错误"}};
        for (String[] c : cases) {
            // The third case repeats the first toast text, so without this reset the wait could
            // match the old toast at once.
            ShadowToast.reset();
            login(page, c[0], "wrong123");
            TestServer.idleUntil(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertNull(shadowOf(page).getNextStartedActivity());
        // None of the failed logins leaves a token behind.
        assertEquals("", sp.getString(ctx, "loginToken"));
        ListAdapter offered = ((AutoCompleteTextView) Robolectric.setupActivity(LoginActivity.class)
                .findViewById(R.id.user_name)).getAdapter();
        // Each attempted phone is offered once, in first-attempt order, even though 13010000005
        // was tried twice and every attempt failed.
        assertEquals(2, offered.getCount());
        assertEquals("13010000005", offered.getItem(0));
        assertEquals("13010000006", offered.getItem(1));
    }

    @Test
    public void doubleBackStoresExitPageAndClosesPages() {
        // Three pages are open. The double back on the newest must close all of them and store
        // exitPage 2.
        Activity register = Robolectric.setupActivity(RegisterActivity.class);
        Activity other = Robolectric.setupActivity(LoginActivity.class);
        Activity page = Robolectric.setupActivity(LoginActivity.class);
        page.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing() || other.isFinishing() || register.isFinishing());
        page.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing() && other.isFinishing() && register.isFinishing());
        assertEquals(2, (int) sp.getInt(ctx, "exitPage", 1));
        // The open-shop button sends the user to registration and closes the login page.
        Activity shop = Robolectric.setupActivity(LoginActivity.class);
        shop.findViewById(R.id.open_shop).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shop.isFinishing());
    }
}
