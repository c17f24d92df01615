package com.dravotra.sq360;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dravotra.sq360.api.Api;
import com.dravotra.sq360.api.LoginListener;
import com.dravotra.sq360.server.ApiServer;
import com.dravotra.sq360.service.RongIMConnectService;
import com.dravotra.sq360.utils.SharedPreferencesUtils;

import io.rong.imlib.RongIMClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImPushConnectTest {

    private static final ApiServer API = TestServer.API;
    private static final String PHONE = "13070000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance();

    private void send(Intent i) {
        app.sendBroadcast(i);
        // Idling the main looper lets the receiver handle the broadcast before the test checks.
        ShadowLooper.idleMainLooper();
    }

    private void push(String target, String text) {
        send(new Intent(PushMessageReceiver.ACTION_ARRIVED).putExtra("message", new PushNotificationMessage(PRIVATE, target, "Ann", text)));
    }

    @Test
    public void pushPostsOneNotificationPerTarget() {
        push("1307a", "hi");
        // A second push to the same target replaces its notification instead of adding one.
        push("1307a", "again");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("again", n.extras.getString(Notification.EXTRA_TEXT));
        // The link carries the target id and the sender name "Ann" as title.
        assertEquals("rong://com.dravotra.sq360/conversation/private?targetId=1307a&title=Ann",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
        push("1307b", "hey");
        assertEquals(2, shadowOf(nm).size());
    }

    private void stoppedItself() {
        ShadowLooper.idleMainLooper();
        // The service's own stop is recorded as the next stopped service.
        assertEquals(RongIMConnectService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private JSONObject login() throws Exception {
        final JSONObject[] r = new JSONObject[1];
        Api.login(app, PHONE, "secret1", new LoginListener() {
            public void onSuccess(JSONObject j) { r[0] = j; }
            public void onFail(int err, String data) {}
        });
        TestServer.idleUntil(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void homeStartsServiceThatConnectsSendsRcMessageOnceAndReconnects() throws Exception {
        API.addUser(PHONE, "secret1", "t7", true);
        String token = login().getString("token");
        prefs.saveString(app, "loginPhone", PHONE);
        // A stale login token is stored first; the real one is saved only later, in the reconnect
        // step.
        prefs.saveString(app, "loginToken", "stale");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent start = shadowOf(home).getNextStartedService();
        // Without rong_token the service connects nobody and stops itself; it is destroyed at
        // once.
        Robolectric.buildService(RongIMConnectService.class, start).create().destroy();
        stoppedItself();
        assertNull(RongIMClient.getInstance().getCurrentUserId());

        // The token "ann@rc" connects as user "ann".
        prefs.saveString(app, "rong_token", "ann@rc");
        // This service is kept alive so its broadcast handling can be tested.
        ServiceController<RongIMConnectService> svc = Robolectric.buildService(RongIMConnectService.class, start).create();
        stoppedItself();
        assertEquals("ann", RongIMClient.getInstance().getCurrentUserId());
        // With a valid login token and a new rong_token, the connectivity broadcast reconnects as
        // "bob" and leads to the rc message, marked by hasSend.
        prefs.saveString(app, "loginToken", token);
        prefs.saveString(app, "rong_token", "bob@rc");
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("bob", RongIMClient.getInstance().getCurrentUserId());
        TestServer.idleUntil(() -> prefs.getBoolean(app, "hasSend", false));
        assertEquals(1, API.user(PHONE).rcMessages);
        prefs.saveString(app, "rong_token", "cat@rc");
        // A user-present broadcast also reconnects, now as "cat".
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("cat", RongIMClient.getInstance().getCurrentUserId());
        svc.destroy();
        prefs.saveString(app, "rong_token", "dan@rc");
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After destroy a connectivity broadcast no longer reconnects, so the user stays "cat".
        assertEquals("cat", RongIMClient.getInstance().getCurrentUserId());
        login();
        // Logging in again leaves the server's rc message count at one.
        assertEquals(1, API.user(PHONE).rcMessages);
    }
}
