package com.iflytek.autoupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for iFlytek's IFlytekUpdate (not served on Maven Central). There is no update server, so
 * the only source is the installed package: autoUpdate answers the listener on the main thread with
 * NO_UPDATE and an UpdateInfo holding the installed versionName. With no update there is nothing
 * to show: showUpdateInfo only keeps the info it got in shownInfo.
 */
public class IFlytekUpdate {

    public static final int NO_UPDATE = 0;

    private static IFlytekUpdate instance;

    public final Map<String, String> parameters = new HashMap<String, String>();
    public boolean debugMode;
    public UpdateInfo shownInfo;

    public static synchronized IFlytekUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new IFlytekUpdate();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void autoUpdate(Context context, final IFlytekUpdateListener listener) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final UpdateInfo info = new UpdateInfo(version);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(NO_UPDATE, info);
            }
        });
    }

    public void showUpdateInfo(Context context, UpdateInfo updateInfo) {
        shownInfo = updateInfo;
    }
}
