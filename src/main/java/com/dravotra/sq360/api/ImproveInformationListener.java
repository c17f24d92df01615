/*
 * Callback for improveInformation: two response flags, or HTTP status and body.
 */
package com.dravotra.sq360.api;

public interface ImproveInformationListener {
    void onSuccess(boolean first, boolean hasApplied);

    void onFail(int err, String data);
}
