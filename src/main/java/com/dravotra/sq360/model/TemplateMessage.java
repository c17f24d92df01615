/*
 * Rong IM message content with a title, a top content title and body, a link, and a flat string
 * array read as title-content pairs, converted to and from UTF-8 JSON. The byte constructor parses
 * received data and encode writes the same keys back. A parse error is caught and printed, so
 * fields read before it keep their values and the rest stay at their defaults.
 */
package com.dravotra.sq360.model;

import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * 模板消息：标题、上内容（标题与正文）、链接，以及成对的条目（标题、内容、标题、内容…）。
 * JSON: {"title","contentTitle","contentBody","url","array":[...]}
 */
public class TemplateMessage extends MessageContent {

    private String title;
    private String contentTitle;
    private String contentBody;
    private String url;
    /**
     * Starts empty, so getArray does not return null when the key is missing or parsing fails
     * early.
     */
    private String[] array = new String[0];

    public TemplateMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            title = json.optString("title");
            contentTitle = json.optString("contentTitle");
            contentBody = json.optString("contentBody");
            url = json.optString("url");
            JSONArray items = json.optJSONArray("array");
            if (items != null) {
                array = new String[items.length()];
                for (int i = 0; i < items.length(); i++) {
                    // optString turns any element into text, so a number 5 is stored as "5".
                    array[i] = items.optString(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("contentTitle", contentTitle);
            json.put("contentBody", contentBody);
            json.put("url", url);
            json.put("array", new JSONArray(Arrays.asList(array)));
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentBody() {
        return contentBody;
    }

    public String[] getArray() {
        return array;
    }

    public String getUrl() {
        return url;
    }
}
