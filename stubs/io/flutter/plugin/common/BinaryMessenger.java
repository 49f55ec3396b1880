/*
 * Stand-in for the Flutter engine's messenger (the engine and Dart cannot run here). It keeps the
 * handler that each channel registers, so the Dart side (a test, or the start) finds it by the
 * channel's name, and it keeps what the platform sends to Dart, in order, for that side to read.
 */
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {
    public final Map<String, Object> handlers = new ConcurrentHashMap<>();
    /** Each message the platform sent: the channel's name and the message. */
    public final List<Object[]> sent = new CopyOnWriteArrayList<>();

    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, Object message) {
        sent.add(new Object[] {channel, message});
    }
}
