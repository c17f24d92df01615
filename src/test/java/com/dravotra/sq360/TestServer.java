package com.dravotra.sq360;

import android.os.Looper;

import com.dravotra.sq360.server.ApiServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One API stand-in server for the whole run: Api reads its host once, when it loads, so tests
 * touch API before any call to Api.
 */
public final class TestServer {

    public static final ApiServer API = start();

    private static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.start();
            System.setProperty("sq360.api.host", server.getHost());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, where Volley and image-loader replies arrive, until done answers true (5 s at most). */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.call());
    }
}
