package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message (not served on Maven Central): an image (imageData,
 * JPEG) or a web page (title, description, actionUrl, thumbData).
 */
public class WeiboMultiMessage {
    public String title;
    public String description;
    public String actionUrl;
    public byte[] imageData;
    public byte[] thumbData;
}
