/*
 * Robolectric tests of the app's RongIM message handling, with a bare FragmentActivity as host.
 * They check registration of the two custom types and the last text, image and rich content kept
 * by MyReceiveMessageListener. They also drive the MoreImgTextMessage and TemplateMessage item
 * providers: binding, link clicks into WebDetailActivity and the long-click delete/recall menu.
 * connectAsMe makes "me" the current user, so messages sent by "me" are offered recall. Links on
 * legacy.example open as mobile.example.
 */
package com.dravotra.sq360;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotra.sq360.listener.MyReceiveMessageListener;
import com.dravotra.sq360.model.MoreImgTextMessage;
import com.dravotra.sq360.model.TemplateMessage;
import com.dravotra.sq360.provider.MoreImgTextMessageItemProvider;
import com.dravotra.sq360.provider.TemplateMessageItemProvider;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;

import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static io.rong.imlib.model.Message.SentStatus.SENT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh host activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static UIMessage msg(String sender, MessageContent c, long time) {
        // The sender decides whether a message counts as the current user's once connectAsMe has
        // run.
        return new UIMessage(7, PRIVATE, "t", sender, c, time, SENT);
    }

    private void assertOpensWeb(String url) {
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("flag", 0));
        assertEquals(url, i.getStringExtra("url"));
    }

    private static void connectAsMe() {
        RongIM.connect("me@rc", new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {}
            public void onSuccess(String s) {}
            public void onError(RongIMClient.ErrorCode e) {}
        });
    }

    /**
     * The main looper is idled so the long-click dialog is shown before its items are read.
     */
    private CharSequence[] longClickItems() {
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    @Test
    public void appRegistersTypesAndKeepsReceivedTextImageAndRich() {
        RongIMClient c = RongIMClient.getInstance();
        // Exactly the two custom types are registered, in this order.
        assertEquals(Arrays.asList(MoreImgTextMessage.class, TemplateMessage.class), c.getMessageTypes());
        c.receiveMessage(msg("s", new TextMessage("one"), 0));
        c.receiveMessage(msg("s", new ImageMessage(Uri.parse("http://img.example/r.png")), 0));
        c.receiveMessage(msg("s", new RichContentMessage("标题", "内容", "http://img.example/c.png"), 0));
        // A later text replaces "one", while the image and rich values stay, since messages of
        // another type don't clear them.
        c.receiveMessage(msg("s", new TextMessage("two"), 0));
        assertEquals("two", MyReceiveMessageListener.getTextContent());
        assertEquals("http://img.example/r.png", MyReceiveMessageListener.getImageUri());
        assertEquals("标题", MyReceiveMessageListener.getRichTitle());
        assertEquals("内容", MyReceiveMessageListener.getRichContent());
        assertEquals("http://img.example/c.png", MyReceiveMessageListener.getRichImgUrl());
    }

    @Test
    public void moreImgTextRowFillsOpensLinksOffersDeleteOrRecall() throws Exception {
        MoreImgTextMessageItemProvider p = (MoreImgTextMessageItemProvider) RongIM.getInstance().getMessageTemplate(MoreImgTextMessage.class);
        // The JSON uses single quotes and bare keys. Its second entry has no image and an empty
        // url.
        MoreImgTextMessage m = new MoreImgTextMessage(("{title:'周报',imgUrl:'http://img.example/h.png',url:'http://legacy.example/a',"
                + "objectList:[{title:'一',imageUri:'http://img.example/1.png',url:'http://legacy.example/p1'},{title:'二',url:''}]}").getBytes("UTF-8"));
        connectAsMe();
        UIMessage um = msg("me", m, System.currentTimeMillis());
        RongIMClient.getInstance().receiveMessage(um);
        View v = p.newView(activity, null);
        // The header image is given a width of 790 before binding; the assertion expects a height
        // of 400 computed from it.
        v.findViewById(R.id.head_img).layout(0, 0, 790, 0);
        p.bindView(v, 0, m, um);
        // Binding twice still leaves two rows, so rebinding replaces the list instead of
        // appending.
        p.bindView(v, 0, m, um);
        assertEquals("周报", text(v, R.id.head_title));
        assertEquals(400, v.findViewById(R.id.head_img).getLayoutParams().height);
        LinearLayout rows = v.findViewById(R.id.list_message);
        assertEquals(2, rows.getChildCount());
        assertEquals("二", text(rows.getChildAt(1), R.id.extra_title));
        rows.getChildAt(1).performClick();
        // An entry with an empty url opens nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        rows.getChildAt(0).performClick();
        // The entry's legacy.example link opens on mobile.example with flag 1.
        assertOpensWeb("http://mobile.example/p1");
        // A click on the whole item opens the message's own url.
        p.onItemClick(v, 0, m, um);
        assertOpensWeb("http://mobile.example/a");
        p.onItemLongClick(v, 0, m, um);
        // The sender is the current user, so recall is offered after delete.
        assertArrayEquals(new CharSequence[]{"删除消息", "撤回消息"}, longClickItems());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Delete removes the message from the client's store; the message is received again so
        // recall can be tried.
        assertTrue(RongIMClient.getInstance().getMessages().isEmpty());
        RongIMClient.getInstance().receiveMessage(um);
        p.onItemLongClick(v, 0, m, um);
        longClickItems();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(RongIMClient.getInstance().getMessages().isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File udgj = new File(Environment.getExternalStorageDirectory(), "UDGJ");
        udgj.getParentFile().mkdirs();
        assertTrue(udgj.createNewFile()); // a file, not a folder: it can't be listed
        View fresh = p.newView(activity, null);
        // The fresh view was never laid out, yet binding still gives the header a positive height.
        p.bindView(fresh, 0, m, um);
        assertTrue(fresh.findViewById(R.id.head_img).getLayoutParams().height > 0);
    }

    @Test
    public void templateRowShowsDateAboveOrPlainBodyAndPairs() throws Exception {
        TemplateMessageItemProvider p = (TemplateMessageItemProvider) RongIM.getInstance().getMessageTemplate(TemplateMessage.class);
        // Of the three label/value pairs, the one with an empty label is dropped, which leaves two
        // rows.
        TemplateMessage a = new TemplateMessage("{title:'订单',contentTitle:'新订单',contentBody:'请查收',url:'',array:['单号','A1','金额','9.00','','x']}".getBytes("UTF-8"));
        // Calendar months count from zero, so month 2 is March and the date shows as "3月05日
        // 14:07", without seconds.
        UIMessage um = msg("other", a, new GregorianCalendar(2024, 2, 5, 14, 7, 59).getTimeInMillis());
        View v = p.newView(activity, null);
        p.bindView(v, 0, a, um);
        assertEquals("订单", text(v, R.id.temp_title));
        assertEquals("3月05日 14:07", text(v, R.id.temp_date));
        // With a contentTitle the titled block is shown and the plain body hidden.
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_content).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.content_body).getVisibility());
        assertEquals("新订单", text(v, R.id.temp_above_title));
        assertEquals("请查收", text(v, R.id.temp_above_content));
        LinearLayout rows = v.findViewById(R.id.list_items);
        assertEquals(2, rows.getChildCount());
        assertEquals("金额", text(rows.getChildAt(1), R.id.items_title));
        assertEquals("9.00", text(rows.getChildAt(1), R.id.items_content));
        p.onItemClick(v, 0, a, um);
        // An empty url makes the item click do nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        TemplateMessage b = new TemplateMessage("{title:'通知',contentBody:'正文',url:'http://legacy.example/n',array:['k','v']}".getBytes("UTF-8"));
        // The same view is rebound: without a contentTitle the plain body shows, and the single
        // pair replaces the earlier two rows.
        p.bindView(v, 0, b, um);
        assertEquals(View.GONE, v.findViewById(R.id.rl_content).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.content_body).getVisibility());
        assertEquals("正文", text(v, R.id.content_body));
        assertEquals(1, rows.getChildCount());
        p.onItemClick(v, 0, b, um);
        assertOpensWeb("http://mobile.example/n");
        p.onItemLongClick(v, 0, b, um);
        // The sender is "other", so only delete is offered.
        assertArrayEquals(new CharSequence[]{"删除消息"}, longClickItems());

        TemplateMessage c = new TemplateMessage("{title:'T',contentBody:'B',array:['金额','','备注','9.00','尾']}".getBytes("UTF-8"));
        p.bindView(v, 0, c, um);
        // Five entries give three rows: an empty value still makes a row, and the odd last entry
        // becomes a row with a title only.
        assertEquals(3, rows.getChildCount());
        assertEquals("", text(rows.getChildAt(0), R.id.items_content));
        assertEquals("备注 9.00", text(rows.getChildAt(1), R.id.items_title) + " " + text(rows.getChildAt(1), R.id.items_content));
        assertEquals("尾", text(rows.getChildAt(2), R.id.items_title));

        connectAsMe();
        UIMessage mine = msg("me", c, System.currentTimeMillis());
        RongIMClient.getInstance().receiveMessage(mine);
        p.onItemLongClick(v, 0, c, mine);
        longClickItems();
        // For the current user's template message, item 1 (recall) removes it as well.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(RongIMClient.getInstance().getMessages().isEmpty());
    }
}
