/*
 * Callback that receives a JSON object on success, or a status code and error message on failure.
 */
package com.dravotra.sq360.api;

import org.json.JSONObject;

public interface RongIMUserInfoListener {
    void onSuccess(JSONObject jsonObject);
    void onFail(int statusCode,String errorMsg);
}
