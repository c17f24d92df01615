/*
 * Callback for getJoinTeamData: the QQqun_key string, or HTTP status and body.
 */
package com.dravotra.sq360.api;

public interface JoinTeamDataListener {
    void onSuccess(String joinTeamKey);

    void onFail(int err, String data);
}
