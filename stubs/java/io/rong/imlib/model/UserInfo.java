package io.rong.imlib.model;

import android.net.Uri;

/** Stand-in for the RongCloud IM SDK's UserInfo (not served on Maven Central): id, name and portrait of a user. */
public class UserInfo {

    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
