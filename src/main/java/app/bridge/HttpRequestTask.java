/*
 * Performs a GET or HEAD request on a worker thread and returns the status, reason phrase, final
 * URL, lowercased response headers and a size-capped body to a Flutter MethodChannel.Result. The
 * constructor stores its arguments as plain Objects, and run() casts them back. While the blocking
 * call runs, it is registered in NetworkHelper.callsByTag under its tag, and the finally block
 * unregisters it. Both the success payload and any Exception are posted with
 * activity.runOnUiThread, so the Flutter result is answered on the UI thread.
 */
package app.bridge;

import app.core.Closeables;

import com.vallanex.llq.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one media HTTP request (kind 0) and answers it on the UI thread.
 */
public final class HttpRequestTask implements Runnable {
    /**
     * Set to 0 by the only constructor; run() does work for 0 and nothing for any other value.
     */
    public final int kind;
    public final Object url;
    public final Object method;
    public final Object tag;
    public final Object headers;
    public final Object activity;
    public final Object result;

    public HttpRequestTask(String url, Map headers, String method, String tag, MainActivity activity, MethodChannel.Result result) {
        this.kind = 0;
        this.url = url;
        this.headers = headers;
        this.method = method;
        this.tag = tag;
        this.activity = activity;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                String url = (String) this.url;
                Map headers = (Map) this.headers;
                String method = (String) this.method;
                String tag = (String) this.tag;
                MainActivity activity = (MainActivity) this.activity;
                MethodChannel.Result result = (MethodChannel.Result) this.result;
                ConcurrentHashMap<String, Call> callsByTag = NetworkHelper.callsByTag;
                Call call = null;
                try {
                    try {
                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.url(url);
                        // The headers map must hold String names and values; any other type fails
                        // the cast and is reported as an error.
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            String name = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            // Headers with a blank name are skipped and never sent.
                            if (!StringsKt.isBlank(name)) {
                                requestBuilder.addHeader(name, value);
                            }
                        }
                        // Only the exact string "HEAD" sends HEAD; any other method, such as
                        // "POST" or "head", is sent as GET with no body.
                        if (method.equals("HEAD")) {
                            requestBuilder.method("HEAD", null);
                        } else {
                            requestBuilder.method("GET", null);
                        }
                        call = NetworkHelper.client.newCall(requestBuilder.build());
                        // The call is listed under its tag until the finally block removes it. A
                        // second request with the same tag replaces the entry, and the first one
                        // to finish leaves that newer entry in place.
                        if (tag != null) {
                            callsByTag.put(tag, call);
                        }
                        // execute() blocks this worker thread until the response headers arrive or the
                        // call fails.
                        Response response = call.execute();
                        Headers responseHeaders = response.headers();
                        try {
                            // Names are lowercased with Locale.ROOT and repeated values joined
                            // with ", ", so two Set-Cookie lines a=1 and b=2 become set-cookie ->
                            // "a=1, b=2"; LinkedHashMap keeps the order in which the names were
                            // listed.
                            Map responseHeaderMap = new LinkedHashMap();
                            for (String name : responseHeaders.names()) {
                                responseHeaderMap.put(name.toLowerCase(Locale.ROOT), String.join(", ", responseHeaders.values(name)));
                            }
                            // Range requests are capped at 64 KB, everything else at 32 MB
                            Set keySet = headers.keySet();
                            int maxBytes = 33554432;
                            if (!keySet.isEmpty()) {
                                // The Range match ignores case, so a request key spelled "range"
                                // also lowers the cap.
                                Iterator iterator = keySet.iterator();
                                while (iterator.hasNext()) {
                                    if (((String) iterator.next()).equalsIgnoreCase("Range")) {
                                        maxBytes = 65536;
                                        break;
                                    }
                                }
                            }
                            ResponseBody body;
                            // HEAD responses and null bodies give an empty array; otherwise
                            // readLimited reads and closes the stream, throwing once the cap is
                            // passed, and the outer catch reports that as an error.
                            byte[] bodyBytes = (method.equals("HEAD") || (body = response.body()) == null) ? new byte[0] : NetworkHelper.readLimited(body.byteStream(), maxBytes);
                            Map payload = MapsKt.mapOf(new Pair[]{new Pair("statusCode", response.code()), new Pair("reasonPhrase", response.message()), new Pair("url", response.request().url().toString()), new Pair("headers", responseHeaderMap), new Pair("body", bodyBytes)});
                            activity.runOnUiThread(new MapSuccessRunnable(result, payload, 1));
                        } catch (Throwable e) {
                            // On any failure here the response and the exception go to
                            // Closeables.closeFinally before rethrowing, so the outer catch still
                            // reports the exception; on success the response is closed just after
                            // this block.
                            Closeables.closeFinally(response, e);
                            throw e;
                        }
                        response.close();
                    } catch (Exception e) {
                        // Every Exception, from building the URL, executing the call or reading
                        // the body, is answered through ErrorRunnable on the UI thread.
                        activity.runOnUiThread(new ErrorRunnable(result, e, 1));
                    }
                } finally {
                    if (tag != null) {
                        callsByTag.remove(tag, call);
                    }
                }
                return;
        }
    }
}
