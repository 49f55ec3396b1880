/*
 * Launches the app once under Robolectric and prints the application and activity classes, each
 * registered channel with its handler class, and getAppInfo's reply.
 */
package com.vallanex.llq;

import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start: launches the app under Robolectric and prints what Dart would see. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Dart dart = Dart.launch();
        System.out.println("Application: " + dart.activity.getApplication().getClass().getName());
        System.out.println("Activity: " + dart.activity.getClass().getName());
        System.out.println("Channels:");
        // A TreeSet sorts the channel names so the listing is stable between runs.
        for (String channel : new TreeSet<>(dart.messenger.handlers.keySet())) {
            System.out.println("  " + channel + " -> " + dart.messenger.handlers.get(channel).getClass().getName());
        }
        System.out.println("getAppInfo on com.vallanex.llq/app: "
                + dart.call("com.vallanex.llq/app", "getAppInfo", null).await().value);
    }
}
