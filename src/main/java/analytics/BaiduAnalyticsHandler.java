package analytics;

import android.content.Context;

import com.baidu.mobstat.StatService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Serves the baidu_analytics channel: "start" begins collection once the user has agreed, and
 * "onEvent" records an event with an optional label.
 */
public final class BaiduAnalyticsHandler implements MethodChannel.MethodCallHandler {
    public final Context context;

    public BaiduAnalyticsHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "start":
                StatService.start(context);
                result.success(null);
                return;
            case "onEvent":
                StatService.onEvent(context, call.argument("eventId"), call.argument("label"));
                result.success(null);
                return;
            default:
                result.notImplemented();
        }
    }
}
