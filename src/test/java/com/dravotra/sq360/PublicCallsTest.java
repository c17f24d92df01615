/*
 * Calls the Api helpers directly with listeners that record results in the got map under a label,
 * against the ApiServer held by TestServer. Each listener stores the JSON or string on success,
 * and the status plus detail on failure. The tests count entries to know how many replies have
 * arrived, then read them. Other tests cover network type detection, the WeChat registration
 * broadcast, the update check and the sales popup's timed dismissal.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.android.volley.Request;
import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.JoinTeamDataListener;
import com.dravotra.sq360.api.ResponseListener;
import com.dravotra.sq360.api.TasksDataListener;
import com.dravotra.sq360.api.VideoTaskListener;
import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.IFlytekUpdateUtils;
import com.dravotra.sq360.utils.SharedPreferencesUtils;
import com.dravotra.sq360.view.SalesPopupWindow;
import com.iflytek.autoupdate.IFlytekUpdate;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.dravotra.sq360.TestServer.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private static final ApiServer API = TestServer.API;
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the listeners. Successes hold a JSONObject or a String, and failures a String such
     * as "400{...}" built from status and detail.
     */
    private final Map<String, Object> got = new HashMap<>();

    /**
     * Issues the task list, video link and join-team calls, stored under k + "tasks", k + "video"
     * and k + "team".
     */
    private void taskCalls(String k) {
        Api.getTasksData(app, new TasksDataListener() {
            public void onSuccess(JSONObject j) { got.put(k + "tasks", j); }
            public void onFail(int s, String d) { got.put(k + "tasks", s + d); }
        });
        Api.getVideoTaskLink(app, new VideoTaskListener() {
            public void onSuccess(String v) { got.put(k + "video", v); }
            public void onFail(int s, String d) { got.put(k + "video", s + d); }
        });
        Api.getJoinTeamData(app, new JoinTeamDataListener() {
            public void onSuccess(String v) { got.put(k + "team", v); }
            public void onFail(int s, String d) { got.put(k + "team", s + d); }
        });
    }

    private ResponseListener rec(String k) {
        return new ResponseListener() {
            public void onSuccess(JSONObject j) { got.put(k, j); }
            public void onFail(int s, String d) { got.put(k, s + d); }
        };
    }

    @Test
    public void taskCallsReachListenersFailOnBadSignAndCancel() throws Exception {
        // Signs in through HomeActivityTest.login so requests carry a valid token and signature.
        HomeActivityTest.login("13030000011", "店主");
        taskCalls("x");
        // The "x" batch is cancelled straight after being queued. The three-entry wait is met by
        // the "ok" batch, whose keys are read.
        Api.cancelAllTasks();
        Api.cancelAllVideo();
        Api.cancelAllTeam();
        taskCalls("ok");
        idleUntil(() -> got.size() == 3);
        assertEquals(3, ((JSONObject) got.get("oktasks")).getJSONArray("tasks").length());
        assertEquals(API.videoLink, got.get("okvideo"));
        assertEquals(API.qqGroupKey, got.get("okteam"));
        // Swapping in a phone that does not match the stored token makes the server reject the
        // signature. Each failure reads 400 followed by a body with code 4000 and the
        // signature-error message.
        SharedPreferencesUtils.getInstance().saveString(app, "loginPhone", "13030000099");
        taskCalls("bad");
        idleUntil(() -> got.size() == 6);
        for (String k : new String[] {"badtasks", "badvideo", "badteam"}) {
            String v = (String) got.get(k);
            assertTrue(v, v.startsWith("400{") && v.contains("4000") && v.contains("签名错误"));
        }
    }

    @Test
    public void genericRequestSignsGetAndPost() throws Exception {
        HomeActivityTest.login("13030000012", null);
        JSONObject g = Api.setGetRequestParams(app);
        // The GET carries the token, sign and timespan from setGetRequestParams in its query
        // string.
        String url = "/v1/tasks?token=" + g.get("token") + "&sign=" + g.get("sign") + "&timespan=" + g.get("timespan");
        Api.request(app, Request.Method.PUT, g, url, rec("put"));
        Api.request(app, Request.Method.GET, g, url, rec("get"));
        // POST params come from setPostRequestParams(app) plus a username change. The captcha
        // request uses the variant without a context.
        Api.request(app, Request.Method.POST, Api.setPostRequestParams(app).put("username", "小店"), "/v1/tasks/update_user", rec("post"));
        Api.request(app, Request.Method.POST, Api.setPostRequestParams().put("phone", "13030000012"), "/v1/users/send_captcha", rec("code"));
        // The wait stops at three entries. Only get, post and code are read, and the username
        // change is checked on the server's user record.
        idleUntil(() -> got.size() == 3);
        assertTrue(((JSONObject) got.get("get")).has("tasks"));
        assertEquals("小店", API.user("13030000012").username);
        assertTrue(((JSONObject) got.get("code")).getBoolean("success"));
    }

    @Test
    public void networkType() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Cases are WiFi with no extra info, mobile with CMNET, and mobile with lowercase cmwap. A
        // null active network then gives NO_NETWORK.
        String[] extras = {null, "CMNET", "cmwap"};
        int[] want = {Api.WIFI_NETWORK, Api.NET_NETWORK, Api.WAP_NETWORK};
        for (int i = 0; i < 3; i++) {
            NetworkInfo ni = ShadowNetworkInfo.newInstance(null, i == 0 ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(ni).setExtraInfo(extras[i]);
            cm.setActiveNetworkInfo(ni);
            assertEquals(want[i], Api.getNetworkType(app));
        }
        cm.setActiveNetworkInfo(null);
        assertEquals(Api.NO_NETWORK, Api.getNetworkType(app));
    }

    @Test
    public void appRegisterRegistersWithWeChat() {
        WXAPIFactory.registeredAppIds.clear();
        // The refresh broadcast must register the app id with WeChat exactly once.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + Constants.APP_ID + "]", WXAPIFactory.registeredAppIds.toString());
    }

    @Test
    public void autoUpdateShowsTheCheckResult() {
        // The installed version is set so the update check shows it, and shownInfo is cleared
        // first so an earlier result cannot pass.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.0";
        IFlytekUpdate.getInstance(app).shownInfo = null;
        IFlytekUpdateUtils.getInstance().autoUpdate(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.5.0", IFlytekUpdate.getInstance(app).shownInfo.version);
    }

    @Test
    public void salesPopupDismissesAfterFiveSeconds() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SalesPopupWindow w = new SalesPopupWindow(new TextView(a), 200, 100);
        w.showAtLocation(a.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The popup must still show at 4.9 s and be gone by 5.1 s, bracketing the five-second
        // dismissal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(w.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(w.isShowing());
    }
}
