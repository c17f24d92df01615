package com.iflytek.autoupdate;

/** Stand-in for iFlytek's IFlytekUpdateListener (not served on Maven Central). */
public interface IFlytekUpdateListener {
    void onResult(int resultCode, UpdateInfo updateInfo);
}
