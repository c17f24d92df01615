/*
 * Callback that receives a video id string on success, or a status code and error message on
 * failure.
 */
package com.dravotra.sq360.api;

public interface VideoTaskListener {
    void onSuccess(String videoId);
    void onFail(int statusCode,String errorMsg);
}
