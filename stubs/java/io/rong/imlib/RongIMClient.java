package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RongCloud IM client (not served on Maven Central): connect answers from the
 * token it gets; the client keeps the registered message types, the listeners and the messages it
 * holds. There is no server: receiveMessage delivers a message as one would arrive.
 */
public class RongIMClient {

    private static RongIMClient instance = new RongIMClient();

    private String token;
    private String currentUserId;
    private OnReceiveMessageListener onReceiveMessageListener;
    private RongIM.OnReceiveUnreadCountChangedListener onReceiveUnreadCountChangedListener;
    private final List<Class<? extends MessageContent>> messageTypes = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public enum ErrorCode {
        NOT_CONNECTED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** Starts afresh, as after a process start. */
    public static void init() {
        instance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    /**
     * A blank token is refused; any other connects, as the user named by the token's text before
     * its first '@' (the whole token when there is none).
     */
    public static void connect(String token, ConnectCallback callback) {
        if (token == null || token.trim().isEmpty()) {
            callback.onTokenIncorrect();
            return;
        }
        instance.token = token;
        instance.currentUserId = token.split("@")[0];
        callback.onSuccess(instance.currentUserId);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        instance.messageTypes.add(type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        instance.onReceiveMessageListener = listener;
    }

    public void setOnReceiveUnreadCountChangedListener(RongIM.OnReceiveUnreadCountChangedListener listener) {
        onReceiveUnreadCountChangedListener = listener;
    }

    /** Keeps the message, hands it to the receive listener and announces the new unread count. */
    public void receiveMessage(Message message) {
        messages.add(message);
        if (onReceiveMessageListener != null) onReceiveMessageListener.onReceived(message, 0);
        if (onReceiveUnreadCountChangedListener != null) onReceiveUnreadCountChangedListener.onMessageIncreased(messages.size());
    }

    /** Every kept message counts as unread; nothing is counted before a connect. */
    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (currentUserId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
        } else {
            callback.onSuccess(messages.size());
        }
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        for (int id : messageIds) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).getMessageId() == id) messages.remove(i);
            }
        }
        if (callback != null) callback.onSuccess(true);
    }

    /** A recalled message is taken back out of the conversation. */
    public void recallMessage(Message message) {
        messages.remove(message);
    }

    /** No server clock here: local time is server time. */
    public long getDeltaTime() {
        return 0;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getToken() {
        return token;
    }

    public OnReceiveMessageListener getOnReceiveMessageListener() {
        return onReceiveMessageListener;
    }

    public List<Class<? extends MessageContent>> getMessageTypes() {
        return messageTypes;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
