/*
 * Fetches region-lookup text from an allow-listed HTTPS service on a worker thread and posts the
 * raw response text to a MethodChannel.Result on the UI thread. The MethodCall supplies an
 * optional url and mode. In "direct" mode the task makes the request with its own short-timeout
 * OkHttpClient; any other mode hands the host and path to ProxyHttpClient.fetchViaProxy. Any
 * exception along the way is answered with ResultReporterTask instead of a value.
 */
package app.bridge;

import app.callback.CallbackAdapter;
import app.callbacks.ResultPoster;

import android.app.Activity;

import com.vallanex.llq.MainActivity;

import app.core.Closeables;
import app.core.LocalizedText;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.bridge.dispatch.ResultReporterTask;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Kind 0 looks up the region and posts it to the UI thread.
 */
public final class LocationLookupTask implements Runnable {
    /**
     * Set to 0 by the constructor; only that case does work in run().
     */
    public final int kind;
    public final long startNanos;
    public final Object arguments;
    public final Object activity;
    public final Object result;

    public LocationLookupTask(long startNanos, MethodCall arguments, MainActivity activity, MethodChannel.Result result) {
        this.kind = 0;
        this.startNanos = startNanos;
        this.arguments = arguments;
        this.activity = activity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MethodCall arguments = (MethodCall) this.arguments;
                Activity activity = (MainActivity) this.activity;
                MethodChannel.Result result = (MethodChannel.Result) this.result;
                // A mutable holder that starts at "provider_request" and is shared only with the
                // CallbackAdapter given to the proxy path.
                Ref.ObjectRef stage = new Ref.ObjectRef();
                stage.element = "provider_request";
                try {
                    String requestedUrl = (String) arguments.argument("url");
                    if (requestedUrl == null) {
                        requestedUrl = "https://ipwho.is/?fields=success,ip,country,country_code,city,connection.isp,latitude,longitude,timezone.id";
                    }
                    // HttpUrl.get throws for a malformed URL, which the catch below reports like
                    // any other failure.
                    HttpUrl url = HttpUrl.get(requestedUrl);
                    String host = url.host();
                    // Only HTTPS requests to the known lookup services are allowed
                    if (!Intrinsics.areEqual(url.scheme(), "https") || !Arrays.asList(new String[]{"app-vendor.example", "api.ip.sb", "get.geojs.io", "ipinfo.io", "ipwho.is", "ipapi.co", "ip9.com.cn", "api.myip.la", "api.ipbase.com"}).contains(host)) {
                        // This exception is caught below, so a rejected URL is never fetched and
                        // is reported like any other error.
                        throw new IllegalStateException("Check failed.");
                    }
                    // A null mode defaults to "direct"; any other string, including an unknown
                    // one, takes the proxy branch.
                    String mode = (String) arguments.argument("mode");
                    if (mode == null) {
                        mode = "direct";
                    }
                    String region;
                    if (mode.equals("direct")) {
                        // Direct lookups build their own client with a 6-second call timeout instead
                        // of using the shared NetworkHelper.client.
                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        clientBuilder.callTimeout(6L, TimeUnit.SECONDS);
                        OkHttpClient client = clientBuilder.build();
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        Request request = requestBuilder.build();
                        Response response = client.newCall(request).execute();
                        try {
                            // An unsuccessful response, a null body or an empty text fails, and
                            // the response is still closed.
                            if (!response.isSuccessful()) {
                                throw new IllegalStateException(LocalizedText.translate("地区查询失败", "Region lookup failed").toString());
                            }
                            ResponseBody body = response.body();
                            // body.string() reads the whole body as text, and that text becomes
                            // the region posted on success.
                            if (body == null || (region = body.string()).isEmpty()) {
                                throw new IllegalStateException(LocalizedText.translate("地区查询返回为空", "Region lookup returned no result").toString());
                            }
                        } catch (Throwable e) {
                            Closeables.closeFinally(response, e);
                            throw e;
                        }
                        response.close();
                    } else {
                        // The proxy gets the original mode, the host, and the encoded path plus
                        // query. The default URL gives "/" + "?" + "fields=success,ip,...", while
                        // a URL with no query contributes only its path, such as "/json".
                        region = ProxyHttpClient.fetchViaProxy(arguments, mode, host, url.encodedPath() + (url.encodedQuery() != null ? "?" + url.encodedQuery() : ""), new CallbackAdapter(10, stage));
                    }
                    // The region text is posted unchanged; nothing here parses it.
                    activity.runOnUiThread(new ResultPoster(result, 6, region));
                    return;
                } catch (Exception e) {
                    // Only the result handle goes to ResultReporterTask; the caught exception is
                    // not passed along.
                    activity.runOnUiThread(new ResultReporterTask(result, 2));
                    return;
                }
        }
    }
}
