package apkinfo;

/**
 * The channel that the installed APK was packed for.
 */
public final class ChannelInfo {
    public final String channel;

    public ChannelInfo(int version, String channel, boolean extra) {
        this.channel = channel;
    }
}
