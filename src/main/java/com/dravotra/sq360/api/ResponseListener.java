/*
 * Callback for request(): the response JSON, or HTTP status and body.
 */
package com.dravotra.sq360.api;

import org.json.JSONObject;

public interface ResponseListener {
    public void onSuccess(JSONObject jsonObject);
    public void onFail(int err, String data);
}
