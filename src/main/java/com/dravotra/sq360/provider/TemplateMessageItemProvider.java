/*
 * Renders a Rong IM TemplateMessage as a card with a title, a shortened sent time, and either a
 * titled upper block or a plain text body. Below that it lists title/content rows built from the
 * message's flat array. newView inflates the layout and tags the view with its ViewHolder, and
 * bindView reads that tag and refills every part, so a reused row shows only the current message.
 * Tapping the card opens WebDetailActivity with the message's URL. A long press offers delete,
 * plus recall for the user's own recently sent messages.
 */
package com.dravotra.sq360.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotra.sq360.R;
import com.dravotra.sq360.WebDetailActivity;
import com.dravotra.sq360.model.TemplateMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 使用@ProviderTag进行注册 消息展示部分
 */
@ProviderTag(messageContent = TemplateMessage.class, showPortrait = false)
public class TemplateMessageItemProvider extends IContainerItemProvider.MessageProvider<TemplateMessage> {

    /*
    * 消息列表中每个条目绘制的 View
    * */
    class ViewHolder {  //消息条目的元素
        TextView temp_title; //标题
        TextView temp_date; //时间戳
        TextView temp_above_title; //标题
        TextView temp_above_content; //内容
        LinearLayout list_items; //列表
        RelativeLayout rl_content; //背景
        TextView content_body; //简单的文本内容
    }

    /**
     * Set by each newView; bindView inflates sub-rows with the last stored context.
     */
    private Context context;
    private ViewHolder holder;

    @Override
    public View newView(Context context, ViewGroup parent) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_template_message, null);
        holder = new ViewHolder();
        holder.temp_title = (TextView) view.findViewById(R.id.temp_title);
        holder.temp_date = (TextView) view.findViewById(R.id.temp_date);
        holder.temp_above_title = (TextView) view.findViewById(R.id.temp_above_title);
        holder.temp_above_content = (TextView) view.findViewById(R.id.temp_above_content);
        holder.list_items = (LinearLayout) view.findViewById(R.id.list_items);
        holder.rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);

        holder.content_body = (TextView) view.findViewById(R.id.content_body);

        // bindView reads the holder back from this tag whenever the row is bound or reused.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, TemplateMessage content, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();

        holder.temp_title.setText(content.getTitle());

        long time =  message.getSentTime();
        // Characters 0 to 4 are the year and 年, and index 17 onward is the colon and the seconds,
        // so substring(5,17) keeps MM月dd日 HH:mm. A leading month zero is then dropped, so month 03
        // shows as 3月, while a leading zero in the day or hour stays.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date date = new Date(time);
        String str = sdf.format(date).substring(5,17 );
        if (str.startsWith("0")){
            str = str.substring(1);
        }
        holder.temp_date.setText(str);

        /*
        * 有上内容时显示上内容；
        * 没有上内容，就是普通文字消息条目；
        * */
        if (!TextUtils.isEmpty(content.getContentTitle())) {
            holder.rl_content.setVisibility(View.VISIBLE); //上内容显示
            holder.temp_above_title.setText(content.getContentTitle());
            holder.temp_above_content.setText(content.getContentBody());

            holder.content_body.setVisibility(View.GONE); //普通消息文本隐藏

        } else {
            holder.content_body.setVisibility(View.VISIBLE); //普通消息文本显示
            holder.content_body.setText(content.getContentBody());

            holder.rl_content.setVisibility(View.GONE); //上内容隐藏
        }

        /*
        * 数据整理
        * */
        String[] array = content.getArray();
        // Entries pair up by position (title, content); a pair's slot stays null when its entry
        // is empty, and an odd last title gets a slot with no content.
        String[] str1 = new String[(array.length + 1) / 2];
        String[] str2 = new String[(array.length + 1) / 2];
        // With five entries there are (5 + 1) / 2 = 3 slots. Indices 0, 2 and 4 fill str1[0] to
        // str1[2], indices 1 and 3 fill str2[0] and str2[1], and str2[2] stays null.
        for (int i = 0; i < array.length; i++) {
            if (!TextUtils.isEmpty(array[i])) {
                if (i % 2 == 0) {
                    str1[i / 2] = array[i];
                } else {
                    str2[i / 2] = array[i];
                }
            }
        }

        // Clears rows left over from the message previously bound to this reused view.
        holder.list_items.removeAllViews(); //清空下内容条目布局
        for (int j = 0; j < str1.length; j++) {
            // A pair is shown only when its title is non-empty, so content without a title is
            // dropped, and a null content is passed to setText as it is.
            if (!TextUtils.isEmpty(str1[j])) {
                View view = LayoutInflater.from(context).inflate(R.layout.under_item_template_message, null, false);
                TextView items_title = (TextView) view.findViewById(R.id.items_title);
                TextView items_content = (TextView) view.findViewById(R.id.items_content);
                items_title.setText(str1[j]); //初始化参数
                items_content.setText(str2[j]);
                holder.list_items.addView(view); //只添加有标题的
            }
        }

        // Nulls the entries of the local arrays after the rows are built; nothing reads them
        // afterwards.
        for (int i = 0; i < str1.length; i++) {
            str1[i] = null; //清空内存
            str2[i] = null; //清空内存
        }
    }


    /*
    * 设置消息体的显示内容
    * */
    @Override
    public Spannable getContentSummary(TemplateMessage data) {
        // Summaries show the same fixed rich-text label for every message of this type.
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_rich_text));
    }

    /*
    * 消息点击事件
    * */
    @Override
    public void onItemClick(View v, int position, TemplateMessage data, UIMessage message) {
        // Nothing opens without a URL; otherwise WebDetailActivity gets INTENT_FLAG_URL and a URL whose
        // first matching prefix is replaced.
        if (data == null || TextUtils.isEmpty(data.getUrl())) {
            return;
        }

        Intent intent = new Intent(v.getContext(), WebDetailActivity.class);
        intent.putExtra("flag", WebDetailActivity.INTENT_FLAG_URL);
        intent.putExtra("url", data.getUrl().replaceFirst("http://legacy.example", "http://mobile.example"));
        v.getContext().startActivity(intent);
    }

    /*
    * 长点击
    * */
    @Override
    public void onItemLongClick(View view, int position, final TemplateMessage content, final UIMessage message) {
        // The dialog title is the sender's name. In public-service conversations it comes from the
        // message's user info, or else from the cached public service profile. In other
        // conversations it comes from the message's user info, or else from the cached user info
        // of the sender. It stays null when neither is found.
        String name = null;
        if (message.getConversationType().getName().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName()) || message.getConversationType().getName().equals(Conversation.ConversationType.PUBLIC_SERVICE.getName())) {
            if (message.getUserInfo() != null) {
                name = message.getUserInfo().getName();
            } else {
                Conversation.PublicServiceType publicServiceType = Conversation.PublicServiceType.setValue(message.getConversationType().getValue());
                PublicServiceProfile publicServiceProfile = RongUserInfoManager.getInstance().getPublicServiceProfile(publicServiceType, message.getTargetId());
                if (publicServiceProfile != null) {
                    name = publicServiceProfile.getName();
                }

            }
        } else {
            UserInfo userInfo = message.getUserInfo();
            if (userInfo == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            }
            if (userInfo != null) name = userInfo.getName();
        }

        long deltaTime = RongIM.getInstance().getDeltaTime();
        // Corrects the local clock by RongIM's delta time before measuring the message's age.
        long normalTime = System.currentTimeMillis() - deltaTime;
        boolean isSent = true;
        boolean isMessageRecallEnabled = false;
        int messageRecallInterval = -1;
        // Messages that are still sending or that failed are never offered recall.
        if (message.getSentStatus().equals(Message.SentStatus.SENDING)
                || message.getSentStatus().equals(Message.SentStatus.FAILED)) {
            isSent = false;
        }
        // A missing resource leaves recall disabled and the interval at -1.
        try {
            isMessageRecallEnabled = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            messageRecallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        String[] items;
        // Recall is offered only when the message was sent, recall is enabled, the current user
        // sent it and its age is at most the interval in milliseconds. An interval of 60 gives
        // 60000 ms, so an age of 45000 ms passes and one of 61000 ms does not.
        if (isSent && isMessageRecallEnabled && (normalTime - message.getSentTime()) <= messageRecallInterval * 1000 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
                    view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall)};
        } else {
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
        }

        // Dialog positions follow the order of items: 0 deletes and 1 recalls.
        ArraysDialogFragment.newInstance(name, items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Removes just this message by its id, with no callback.
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                    return;
                }
                if (which == 1) {
                    // Index 1, offered only within the recall window, recalls the message.
                    RongIM.getInstance().recallMessage(message);
                }
            }
        })
                .show(((FragmentActivity) view.getContext()).getSupportFragmentManager());

    }

    /**
     * Returns the context from the latest newView, or null before the first one.
     */
    public Context getContext() {
        return context;
    }
}
