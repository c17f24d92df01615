package com.iflytek.autoupdate;

/** Stand-in for iFlytek's UpdateInfo (not served on Maven Central): the newest version found. */
public class UpdateInfo {
    public final String version;

    public UpdateInfo(String version) {
        this.version = version;
    }
}
