package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/** Stand-in for the RongCloud IM SDK's VoiceMessage (not served on Maven Central): a voice message. */
public class VoiceMessage extends MessageContent {

    private final Uri uri;

    public VoiceMessage(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
