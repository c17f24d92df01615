/*
 * Renders a Rong IM MoreImgTextMessage as a conversation row with a title, a header image and a
 * list of sub-items built from the message's JSON objects. The header image is saved and looked up
 * under a key made from the sent time and the message id. newView inflates the layout and stores a
 * ViewHolder as the view's tag, and bindView reads that tag to fill in one message. Tapping the
 * row or a sub-item opens WebDetailActivity with a URL. A long press shows a delete dialog that
 * also offers recall for the user's own recently sent messages, and summaries outside the
 * conversation show a fixed rich-text string.
 */
package com.dravotra.sq360.provider;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotra.sq360.R;
import com.dravotra.sq360.WebDetailActivity;
import com.dravotra.sq360.model.MoreImgTextMessage;
import com.dravotra.sq360.utils.CustomizeUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * showPortrait = false hides the sender avatar next to these rows.
 */
@ProviderTag(messageContent = MoreImgTextMessage.class, showPortrait = false)
public class MoreImgTextMessageItemProvider extends IContainerItemProvider.MessageProvider<MoreImgTextMessage> {

    /**
     * 消息列表中每个条目绘制的 View
     */
    class ViewHolder {
        TextView title;   //头标题
        AsyncImageView img;
        LinearLayout list_message; //列表
    }
    /**
     * Set by each newView call; bindView and the sub-item click listeners inflate views and start
     * activities with whichever context was stored last.
     */
    private Context context;
    private ViewHolder holder;

    @Override
    public View newView(Context context, ViewGroup group) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.item_more_img_text_message, null);
        holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.head_title);
        holder.img = (AsyncImageView) view.findViewById(R.id.head_img);
        holder.list_message = (LinearLayout) view.findViewById(R.id.list_message);
        // The tag is how bindView finds these views again when the row is reused for another
        // message.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, final MoreImgTextMessage content, UIMessage message) {
        List<JSONObject> list = new ArrayList<>();
        ViewHolder holder = (ViewHolder) v.getTag();
        holder.title.setText(content.getTitle());

        // The sent time is formatted with yyyyMMdd_HHmmss, a key with second precision; the
        // message id keeps two messages sent in the same second apart.
        long time = message.getSentTime();
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeString = sdf.format(date) + "_" + message.getMessageId();

        // Passes the header image URL with timeString as the key; getImageFromSD below looks up
        // the same key.
        CustomizeUtils.saveImageToSD(content.getImgUrl(),timeString);

        // Height follows width at 1.975:1, so a width of 790 gives a height of 400. getWidth() is
        // 0 before layout, so a fresh row takes the screen width less the row's padding.
        int imgWidth = holder.img.getWidth() > 0 ? holder.img.getWidth()
                : v.getResources().getDisplayMetrics().widthPixels - v.getPaddingLeft() - v.getPaddingRight();
        ViewGroup.LayoutParams layoutparams = holder.img.getLayoutParams();
        // Dividing by the double 1.975 keeps the fraction; Math.round yields a long that is
        // narrowed to int for the layout height.
        double imgHeigth = Math.round(imgWidth/1.975);
        layoutparams.height = (int)imgHeigth ;
        holder.img.setLayoutParams(layoutparams);

        if (content.getImgUrl() != null) {
            // Prefers the stored bitmap for this key; when none is found, the AsyncImageView loads
            // the image from the URL instead.
            Bitmap bitmap = CustomizeUtils.getImageFromSD(timeString);
            if(bitmap != null){
                holder.img.setImageBitmap(bitmap);
            }else {
                holder.img.setResource(content.getImgUrl(), 0);
            }
        }

        // Copies the message's JSON objects into a local list for the loop below.
        list.addAll(content.getObjectList());

        // Rows are reused, so sub-items from the previously bound message are cleared before new
        // ones are added.
        holder.list_message.removeAllViews();
        for (JSONObject obj : list) {
            View view = LayoutInflater.from(context).inflate(R.layout.under_item_more_img_text_message, null, false);
            TextView temp_title = (TextView) view.findViewById(R.id.extra_title);
            AsyncImageView temp_img = (AsyncImageView) view.findViewById(R.id.extra_img);

            temp_title.setText(obj.optString("title"));
            if (obj.optString("imageUri") != null)
                temp_img.setResource(obj.optString("imageUri"),0);
            holder.list_message.addView(view);

            // Each sub-item gets its own listener bound to its url; a missing key gives an empty
            // string, which onClick ignores.
            String url = obj.optString("url");
            view.setOnClickListener(new ItemOnClickListener(url));
        }
    }

    /**
     * 子条目点击，打开对应链接
     */
    class ItemOnClickListener implements View.OnClickListener{

        private String url;

        /**
         * Holds one sub-item's url; a click starts the activity through the provider's stored
         * context.
         */
        public ItemOnClickListener(String url){
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // Opens WebDetailActivity with INTENT_FLAG_URL, after replacing the first occurrence of one URL
            // prefix with another.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, WebDetailActivity.class);
                intent.putExtra("flag",WebDetailActivity.INTENT_FLAG_URL);
                intent.putExtra("url", url.replaceFirst("http://legacy.example", "http://mobile.example"));
                context.startActivity(intent);
            }
        }
    }

    /**
     * 设置消息体的显示内容
     * @param data 消息体内容
     * @return 显示内容
     */
    @Override
    public Spannable getContentSummary(MoreImgTextMessage data) {
        // Every message of this type shows the same rich-text label in summaries, whatever data
        // holds.
        return new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_rich_text));
    }

    /**
     * 消息点击事件
     * @param v 点击的消息的 view
     * @param data 点击的消息的实体信息
     */
    @Override
    public void onItemClick(View v, int position, MoreImgTextMessage data, UIMessage message) {
        // A message without a URL does nothing on tap, while its sub-items keep their own links.
        if (data == null || TextUtils.isEmpty(data.getUrl())) {
            return;
        }

        Intent intent = new Intent(v.getContext(), WebDetailActivity.class);
        intent.putExtra("flag",WebDetailActivity.INTENT_FLAG_URL);
        intent.putExtra("url", data.getUrl().replaceFirst("http://legacy.example", "http://mobile.example"));
        v.getContext().startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position, final MoreImgTextMessage content, final UIMessage message) {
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
        // A missing resource leaves the defaults in place: recall off and an interval of -1
        // seconds.
        try {
            isMessageRecallEnabled = RongContext.getInstance().getResources().getBoolean(R.bool.rc_enable_message_recall);
            messageRecallInterval = RongContext.getInstance().getResources().getInteger(R.integer.rc_message_recall_interval);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        String[] items;
        // Recall is offered only when the message was sent, recall is enabled, the current user
        // sent it and its age is within the interval. With an interval of 120, 120 * 1000 gives a
        // window of 120000 ms, so a message sent 90000 ms ago qualifies and one sent 150000 ms ago
        // does not.
        if (isSent && isMessageRecallEnabled && (normalTime - message.getSentTime()) <= messageRecallInterval * 1000 && message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete),
                    view.getContext().getResources().getString(R.string.rc_dialog_item_message_recall)};
        } else {
            items = new String[]{view.getContext().getResources().getString(R.string.rc_dialog_item_message_delete)};
        }

        // The index passed back matches the order of items above: 0 deletes and 1 recalls.
        ArraysDialogFragment.newInstance(name, items).setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Deletes only this message by its id, with no result callback.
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
     * Returns the context stored by the last newView call, or null before the first one.
     */
    public Context getContext() {
        return context;
    }
}
