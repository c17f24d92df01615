package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's MobclickAgent (not served on Maven Central). Nothing is uploaded: events
 * are kept in memory, in order, in events; currentPage is the page last resumed and not yet paused.
 */
public class MobclickAgent {

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    public static volatile String currentPage;

    /** One recorded event; attributes is null for an event sent without a map. */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
        }
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Event(eventId, map));
    }

    public static void onResume(Context context) {
        currentPage = context.getClass().getName();
    }

    public static void onPause(Context context) {
        currentPage = null;
    }
}
