package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/** Stand-in for the RongCloud IM kit's RongContext (not served on Maven Central): the context given to RongIM.init. */
public class RongContext extends ContextWrapper {

    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        instance = new RongContext(context);
    }

    public static RongContext getInstance() {
        return instance;
    }
}
