package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IM kit's IContainerItemProvider (not served on Maven Central): draws message rows. */
public interface IContainerItemProvider {

    abstract class MessageProvider<K extends MessageContent> {

        public abstract View newView(Context context, ViewGroup group);

        public abstract void bindView(View v, int position, K content, UIMessage message);

        /** The text a conversation list shows for this message. */
        public abstract Spannable getContentSummary(K data);

        public abstract void onItemClick(View view, int position, K content, UIMessage message);

        public abstract void onItemLongClick(View view, int position, K content, UIMessage message);
    }
}
