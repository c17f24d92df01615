/*
 * Callback giving a login phone and token, or an error code and data.
 */
package com.dravotra.sq360.api;

public interface RegisterListener {

    public void onSuccess(String loginPhone, String loginToken);

    public void onFail(int err, String data);
}
