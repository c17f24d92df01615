/*
 * Receives Rong IM messages and logs each one by content type. It keeps the latest text, image URI
 * and rich-content fields in static fields, which the static getters read back. Voice messages are
 * only logged, and any other type falls through to a generic log line.
 */
package com.dravotra.sq360.listener;

import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    final String TAG = "Listener";

    /**
     * These fields are static, so every instance writes to one shared slot per field; each getter
     * returns the most recent value of its kind, or null until such a message arrives.
     */
    private static String textContent;
    private static String imageUri;
    private static String richTitle;
    private static String richContent;
    private static String richImgUrl;

    @Override
    public boolean onReceived(Message message, int i) {
        MessageContent messageContent = message.getContent();

        if (messageContent instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) messageContent;
            textContent = textMessage.getContent();
            Log.i(TAG, "onReceived-TextMessage:" + textMessage.getContent());
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            // Stores the remote URI as a string, not the local one.
            imageUri = imageMessage.getRemoteUri().toString();
            Log.i(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            Log.i(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
        }else if (messageContent instanceof RichContentMessage){
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            // All three rich fields are overwritten together, so they describe the same message.
            richTitle = richContentMessage.getTitle();
            richContent = richContentMessage.getContent();
            richImgUrl = richContentMessage.getImgUrl();
            Log.i(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
        }else {
            Log.i(TAG, "onReceived-其他消息，自己来判断处理");
        }

        // Returns false for every message, whatever its type.
        return false;
    }

    public static String getTextContent(){
        return textContent;
    }

    public static String getImageUri(){
        return imageUri;
    }

    public static String getRichTitle(){
        return richTitle;
    }

    public static String getRichImgUrl(){
        return richImgUrl;
    }

    public static String getRichContent(){
        return richContent;
    }
}
