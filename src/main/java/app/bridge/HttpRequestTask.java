package app.bridge;

import O.E_2;

import app.core.Closeables;

import com.vallanex.llq.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import u5.G_2;

/**
 * Two jobs share one Runnable, picked by kind. The fields mean different things for each
 * constructor. Kind 0 runs an HTTP request; any other kind passes the stored values to j.
 */
public final class HttpRequestTask implements Runnable {
    public final int kind;
    public final Object requestBody;
    public final Object arg2;
    public final Object tag;
    public final Object headers;
    public final Object activity;
    public final Object callback;

    /**
     * Kind 0. Every header key and value must be a String because run() casts them.
     */
    public HttpRequestTask(String url, Map headers, String method, String tag, MainActivity activity, w4.o_2 result) {
        this.kind = 0;
        this.requestBody = url;
        this.headers = headers;
        this.arg2 = method;
        this.tag = tag;
        this.activity = activity;
        this.callback = result;
    }

    public HttpRequestTask(B5.o_2 target, E_2 first, E_2 second, Y.k_2 third, Y.k_2 fourth, Map.Entry entry) {
        this.kind = 1;
        this.requestBody = target;
        this.arg2 = first;
        this.tag = second;
        this.headers = third;
        this.activity = fourth;
        this.callback = entry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 is only set by the first constructor; every other value takes the default branch.
        switch (this.kind) {
            case 0:
                String url = (String) this.requestBody;
                Map headers = (Map) this.headers;
                String method = (String) this.arg2;
                String tag = (String) this.tag;
                MainActivity activity = (MainActivity) this.activity;
                w4.o_2 result = (w4.o_2) this.callback;
                ConcurrentHashMap callsByTag = NetworkHelper.callsByTag;
                try {
                    try {
                        B5.o_2 requestBuilder = new B5.o_2();
                        requestBuilder.q(url);
                        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
                            String name = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            // Headers for which p returns true are skipped and never sent.
                            if (!h5.h_2.p(name)) {
                                requestBuilder.m(name, value);
                            }
                        }
                        // Only "HEAD" is sent as-is; every other method string, POST included, is
                        // sent as GET.
                        if (method.equals("HEAD")) {
                            requestBuilder.n(null, "HEAD");
                        } else {
                            requestBuilder.n(null, "GET");
                        }
                        u5.u_2 client = NetworkHelper.client;
                        z3.q_2 request = new z3.q_2(requestBuilder);
                        y5.n_2 call = new y5.n_2(client, request);
                        // The call is listed under its tag until the finally block removes it. A
                        // second request with the same tag replaces the entry, and whichever
                        // finishes first removes it for both.
                        if (tag != null) {
                            callsByTag.put(tag, call);
                        }
                        // c() blocks this worker thread until the response headers arrive or the
                        // call fails.
                        u5.E_2 response = call.c();
                        u5.l_2 responseHeaders = response.f;
                        try {
                            Map responseHeaderMap = new LinkedHashMap();
                            for (String name : (Set<String>) responseHeaders.i()) {
                                // Names are lower-cased with Locale.ROOT so keys don't depend on
                                // the device locale. A header that repeats becomes one value
                                // joined with ", ".
                                String lowerCase = name.toLowerCase(Locale.ROOT);
                                responseHeaderMap.put(lowerCase, L4.l_2.t(responseHeaders.l(name), ", ", null, null, null, 62));
                            }
                            // Range requests are capped at 64 KB, everything else at 32 MB
                            Set keySet = headers.keySet();
                            int maxBytes = 33554432;
                            if (!keySet.isEmpty()) {
                                Iterator iterator = keySet.iterator();
                                while (iterator.hasNext()) {
                                    // Only the request header names are checked; a Range header
                                    // with any value lowers the cap.
                                    if (h5.o_2.c((String) iterator.next(), "Range")) {
                                        maxBytes = 65536;
                                        break;
                                    }
                                }
                            }
                            G_2 body;
                            // A HEAD request or a missing body yields an empty array, and the
                            // stream is never read.
                            byte[] bodyBytes = (method.equals("HEAD") || (body = response.g) == null) ? new byte[0] : NetworkHelper.readLimited(body.h().U(), maxBytes);
                            Map payload = L4.v_2.e(new K4.f_2[]{new K4.f_2("statusCode", response.d), new K4.f_2("reasonPhrase", response.c), new K4.f_2("url", ((u5.n_2) response.a.d).h), new K4.f_2("headers", responseHeaderMap), new K4.f_2("body", bodyBytes)});
                            // The result reaches the callback on the UI thread as a map with
                            // statusCode, reasonPhrase, url, headers and body.
                            activity.runOnUiThread(new ResultReplyTask(result, payload, 1));
                        } catch (Throwable e) {
                            Closeables.closeFinally(response, e);
                            throw e;
                        }
                        response.close();
                    } catch (Exception e) {
                        activity.runOnUiThread(new ErrorReplyTask(result, e, 1));
                    }
                } finally {
                    if (tag != null) {
                        callsByTag.remove(tag);
                    }
                }
                return;
            default:
                ((B5.o_2) this.requestBody).j((E_2) this.arg2, (E_2) this.tag, (Y.k_2) this.headers, (Y.k_2) this.activity, (Map.Entry) this.callback);
                return;
        }
    }
}
