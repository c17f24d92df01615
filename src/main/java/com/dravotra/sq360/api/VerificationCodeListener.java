/*
 * Callback that receives a token string on success, or a status code and error message on failure.
 */
package com.dravotra.sq360.api;

public interface VerificationCodeListener {
    void onSuccess(String token);
    void onFail(int statusCode,String errorMsg);
}
