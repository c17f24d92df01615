package com.dravotra.sq360.broad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dravotra.sq360.R;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.Random;

public class MessageBroadcast extends PushMessageReceiver {

    private final String TAG = "MessageBroadcast";
    /**
     * Maps target id to notification id. Because it is static, it is shared by every receiver
     * instance and lasts as long as the process, which is what lets a target keep one id across
     * broadcasts.
     */
    private static final HashMap<String, Integer> notifyIds = new HashMap<>();

    /**
     * 推送通知被用户点击时的回调。
     *
     * @param context   上下文。
     * @param message   点击的推送通知。
     * @return 开发者处理该回调时，
     * 如果返回 true 则会覆盖 SDK 默认的操作（例如打开会话页面），
     * 否则执行 SDK 默认的操作。
     */
    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage message) {
        return false;

    }

    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage message) {
        Log.i(TAG, "----------收到消息----------" + message.getPushContent());
        //点击通知栏时需要处理的intent，或者直接在Intent里写上开启的activity，但必须在AndroidManifest.Xml里有声明
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri.Builder uriBuilder = Uri.parse("rong://" + context.getPackageName()).buildUpon();
        uriBuilder.appendPath("conversation").appendPath(message.getConversationType().getName()).appendQueryParameter("targetId", message.getTargetId())
                .appendQueryParameter("title", message.getTargetUserName());
        Uri uri = uriBuilder.build();

        intent.setData(uri);
        // The cast binds tighter than %, so the millisecond time is truncated to int before the
        // remainder is taken. The request code can therefore fall anywhere in -999..999, including
        // negative values.
        PendingIntent pendingIntent=PendingIntent.getActivity(context, (int) System.currentTimeMillis() % 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_1024))
                .setSmallIcon(R.mipmap.icon_1024)
                .setContentTitle(message.getTargetUserName())
                .setContentText(message.getPushContent())
                .setTicker(message.getPushContent())
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        Notification notification = builder.build();
        // Assigning DEFAULT_ALL after build turns on the default sound, vibration and lights for
        // this notification.
        notification.defaults = Notification.DEFAULT_ALL;
        //应用的最顶层事件  id相同时,则覆盖上一个通知
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Integer notifyId = notifyIds.get(message.getTargetId());
        // A missing id or a stored id of zero or less gets a fresh random id in 0..999999998. If
        // the random value is 0, it is stored but replaced on the next message from that target,
        // because 0 fails the > 0 test.
        if (notifyId == null || notifyId <= 0) {
            notifyId = new Random().nextInt(999999999);
            notifyIds.put(message.getTargetId(), notifyId);
        }
        // id相同时,则覆盖上一个通知
        mManager.notify(notifyId, notification);

        //消息是否拦截掉。true消息被拦截则Push弹心通知 false走融云SDK的默认逻辑。
        Log.i(TAG, "通知栏接收到推送通知");
        return true;
    }
}
