package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IM kit's UIMessage (not served on Maven Central): a message as a list row shows it. */
public class UIMessage extends Message {

    public UIMessage(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
                     MessageContent content, long sentTime, SentStatus sentStatus) {
        super(messageId, conversationType, targetId, senderUserId, content, sentTime, sentStatus);
    }
}
