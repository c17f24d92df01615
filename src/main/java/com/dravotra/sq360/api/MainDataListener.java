/*
 * Callback for getMainData: the whole response JSON, or HTTP status and body.
 */
package com.dravotra.sq360.api;

import org.json.JSONObject;

public interface MainDataListener {
    public void onSuccess(JSONObject jsonObject);
    public void onFail(int err, String data);
}
