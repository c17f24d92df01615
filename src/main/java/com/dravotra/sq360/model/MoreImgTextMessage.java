/*
 * Rong IM message content carrying a header title, image and link plus a list of entry objects,
 * converted to and from UTF-8 JSON. The byte constructor parses received data and encode builds
 * the bytes to send with the same keys. A parse error is caught and printed, and fields read
 * before it keep their values.
 */
package com.dravotra.sq360.model;

import io.rong.imlib.model.MessageContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图文消息：头图、标题、链接，以及条目列表（每条有 title、imageUri、url）。
 * JSON: {"title","imgUrl","url","objectList":[...]}
 */
public class MoreImgTextMessage extends MessageContent {

    private String title;
    private String imgUrl; // null when the message has no header image
    private String url;
    private List<JSONObject> objectList = new ArrayList<>();

    public MoreImgTextMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            title = json.optString("title");
            // The null fallback keeps a missing imgUrl null instead of an empty string, unlike
            // title and url.
            imgUrl = json.optString("imgUrl", null);
            url = json.optString("url");
            JSONArray array = json.optJSONArray("objectList");
            // A missing objectList leaves the list empty; an element that is not an object is
            // added as null.
            for (int i = 0; array != null && i < array.length(); i++) {
                objectList.add(array.optJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encode() {
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            json.put("imgUrl", imgUrl);
            json.put("url", url);
            json.put("objectList", new JSONArray(objectList));
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public List<JSONObject> getObjectList() {
        return objectList;
    }
}
