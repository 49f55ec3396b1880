/*
 * Stand-in for Walle's ChannelInfo (not served by a registry): the channel that the installed APK
 * was packed for, made as its caller makes it.
 */
package com.meituan.android.walle;

public final class ChannelInfo {
    public final String channel;

    public ChannelInfo(int version, String channel, boolean extra) {
        this.channel = channel;
    }
}
