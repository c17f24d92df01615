/*
 * Robolectric tests of HomeActivity against the shared TestServer.API. Each test adds a user, logs
 * in through Api and stores phone and token in preferences as the activity expects. It then builds
 * the activity and uses idleUntil to wait for asynchronous results to reach the data-bound views.
 * Covered are the server's figures and menu, pull-to-refresh, navigation from tiles and menu items
 * to WebDetailActivity, a bad-sign error, and behaviour on stop, on the close broadcast and on
 * destroy.
 */
package com.dravotra.sq360;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.LoginListener;
import com.dravotra.sq360.api.MainDataListener;
import com.dravotra.sq360.databinding.ActivityHomeBinding;
import com.dravotra.sq360.databinding.ItemHomeTopGridBinding;
import com.dravotra.sq360.model.MainMenu;
import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.service.RongIMConnectService;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.iflytek.autoupdate.IFlytekUpdate;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dravotra.sq360.TestServer.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The same server object serves every test, so each test logs in with its own phone number.
     */
    private static final ApiServer API = TestServer.API;
    private static final SharedPreferencesUtils PREFS = SharedPreferencesUtils.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private ActivityHomeBinding b;

    /** Adds a shop owner, logs in through Api and keeps the token as LoginActivity does. */
    static ApiServer.User login(String phone, String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApiServer.User u = API.addUser(phone, "abc123", name, true);
        JSONObject[] r = new JSONObject[1];
        Api.login(app, phone, "abc123", new LoginListener() {
            public void onSuccess(JSONObject j) { r[0] = j; }
            public void onFail(int err, String data) { }
        });
        // Api.login answers asynchronously; the wait ends once onSuccess has filled r[0].
        idleUntil(() -> r[0] != null);
        // HomeActivity signs its requests with these two values; badSignShowsTheServersMessage
        // breaks the pair on purpose.
        PREFS.saveString(app, "loginPhone", phone);
        PREFS.saveString(app, "loginToken", r[0].getString("token"));
        return u;
    }

    private void open() {
        // setup() takes the activity through create, start and resume, which begins the home data
        // request.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // findBinding on a view inside the bound layout returns the activity's
        // ActivityHomeBinding.
        b = DataBindingUtil.findBinding(home.findViewById(R.id.mainGrid));
    }

    private void openLoaded(String phone) throws Exception {
        login(phone, "店主");
        open();
        // Four menu entries in the grid show that the first home load has arrived.
        idleUntil(() -> b.mainGrid.getCount() == 4);
    }

    @Test
    public void showsTheServersValues() throws Exception {
        ApiServer.User u = login("13030000001", "店主");
        // The server values are changed after login but before open, so the first load returns
        // them.
        u.sales = "1234.50";
        u.income = "88.00";
        u.shopNumber = 3;
        u.infoNumber = 7;
        u.visitorNumber = 12;
        open();
        // Waiting on sales alone is enough: once it shows, the remaining views were filled by the
        // same load.
        idleUntil(() -> "1234.50".equals(b.layoutSales.numberValue.getText().toString()));
        assertEquals("88.00", b.layoutIncome.numberValue.getText().toString());
        String[] tiles = {"我的店铺3", "我的消息7", "我的访客12"};
        ItemHomeTopGridBinding[] grids = {b.layoutMyShop, b.layoutMyInfo, b.layoutMyVisitor};
        for (int i = 0; i < 3; i++) {
            // Each tile reads as title plus number, for example "我的店铺" + "3".
            assertEquals(tiles[i], grids[i].gridTitle.getText() + "" + grids[i].gridNumber.getText());
        }
        MainMenu m = (MainMenu) b.mainGrid.getItemAtPosition(2);
        // Position 2 is the third menu entry. Its icon URL is built on the API host and its link
        // on ApiServer.WEB.
        assertEquals("任务中心 " + API.getHost() + "/icons/tasks.png " + ApiServer.WEB + "/mobile/tasks", m.title + " " + m.iconUrl + " " + m.link);
    }

    /** Robolectric never ends the pull's animation, so its listener is called. */
    private void pull() throws Exception {
        // The refresh listener sits in a private field; calling it directly stands in for a user's
        // pull.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(b.swiperefresh)).onRefresh();
    }

    @Test
    public void pullToRefreshShowsLoadingThenNewValues() throws Exception {
        openLoaded("13030000002");
        // The server's values change after the first load, so 77.70 can only come from the
        // refresh.
        API.setHomeValue("13030000002", "77.70", "5.50");
        // The layout is put into refreshing state first, as a real pull would leave it, so the
        // test can check it is cleared afterwards.
        b.swiperefresh.setRefreshing(true);
        pull();
        // The progress views are checked right after the pull, before any waiting, while the
        // request is still open.
        assertEquals(View.VISIBLE, b.progressLayout.progressbar.getVisibility());
        assertEquals(View.VISIBLE, b.progressLayout.whitePoint1.getVisibility());
        idleUntil(() -> "77.70".equals(b.layoutSales.numberValue.getText().toString()));
        assertEquals(View.GONE, b.progressLayout.progressbar.getVisibility());
        assertFalse(b.swiperefresh.isRefreshing());
    }

    @Test
    public void tilesAndMenuItemsOpenTheirLinks() throws Exception {
        openLoaded("13030000003");
        View[] tiles = {b.layoutMyShop.getRoot(), b.layoutMyInfo.getRoot(), b.layoutMyVisitor.getRoot()};
        String[] paths = {"/mobile/home/shop", "/mobile/info", "/mobile/visitor", "/mobile/orders"};
        for (int i = 0; i < 4; i++) {
            // The first three rounds click the tiles; the fourth clicks menu position 1, which
            // opens /mobile/orders.
            assertTrue(i < 3 ? tiles[i].performClick() : b.mainGrid.performItemClick(null, 1, 1));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(WebDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("flag", 0));
            assertEquals(ApiServer.WEB + paths[i], next.getStringExtra("url"));
        }
    }

    @Test
    public void badSignShowsTheServersMessage() throws Exception {
        login("13030000004", "店主");
        // The stored phone no longer matches the token, so the server rejects the sign and its
        // message "签名错误" is shown as a toast.
        PREFS.saveString(app, "loginPhone", "13030000099");
        open();
        idleUntil(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, b.progressLayout.progressbar.getVisibility());
    }

    @Test
    public void stopCancelsAndCloseNewmainFinishes() throws Exception {
        // shownInfo is cleared first so that the later non-null check proves this open asked for
        // an update.
        IFlytekUpdate.getInstance(app).shownInfo = null;
        openLoaded("13030000005");
        // "opened" is true while the activity lives and false after destroy.
        assertTrue(PREFS.getBoolean(app, "opened", false));
        assertEquals(RongIMConnectService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(IFlytekUpdate.getInstance(app).shownInfo);
        // New values and a pull start a refresh, and onStop follows before its answer can arrive.
        API.setHomeValue("13030000005", "9.99", "1.11");
        pull();
        home.onStop();
        JSONObject[] marker = new JSONObject[1];
        // This later request is only a marker: once it answers, the refresh has had its chance to
        // arrive.
        Api.getMainData(app, new MainDataListener() {
            public void onSuccess(JSONObject j) { marker[0] = j; }
            public void onFail(int err, String data) { }
        });
        idleUntil(() -> marker[0] != null);
        // Sales still shows 0.00 and the progress bar is hidden, so the refresh answered after
        // stop changed nothing.
        assertEquals("0.00", b.layoutSales.numberValue.getText().toString());
        assertEquals(View.GONE, b.progressLayout.progressbar.getVisibility());
        // A close broadcast with what 2 leaves the activity open; what 1 finishes it.
        Constants.sendBroadcast(home, Constants.CLOSE_NEWMAIN_ACTION, "what", 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        Constants.sendBroadcast(home, Constants.CLOSE_NEWMAIN_ACTION, "what", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        controller.destroy();
        assertFalse(PREFS.getBoolean(app, "opened", true));
    }
}
