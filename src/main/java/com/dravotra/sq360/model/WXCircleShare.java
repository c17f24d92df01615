/*
 * Carries the text and image URLs for a multi-image WeChat Moments share, read once from a JSON
 * object; it is Serializable.
 */
package com.dravotra.sq360.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微信朋友圈多图分享的数据：图片url列表（images）和文字（content）
 */
public class WXCircleShare implements Serializable {

    public List<String> images;
    public String content;

    public WXCircleShare(JSONObject json) {
        // optString makes a missing content an empty string, never null.
        content = json.optString("content");
        // images stays null when the key is missing; WXCircleShareActivity rejects that.
        JSONArray array = json.optJSONArray("images");
        if (array != null) {
            images = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // Each element is stored as text, so a number becomes its string form.
                images.add(array.optString(i));
            }
        }
    }
}
