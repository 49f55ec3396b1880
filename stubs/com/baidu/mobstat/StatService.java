/*
 * Stand-in for the Baidu statistics SDK (an analytics service, not rebuilt here): it records that
 * collection started and each event it is given, and sends nothing anywhere.
 */
package com.baidu.mobstat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StatService {
    public static volatile Context startedWith;
    /** Each recorded event as {eventId, label}. */
    public static final List<String[]> events = new CopyOnWriteArrayList<>();

    public static void start(Context context) {
        startedWith = context.getApplicationContext();
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new String[] {eventId, label});
    }
}
