package app.bridge;

import B.h0_2;
import B.j0_2;
import B.k0_2;
import B.s0_2;

import C.CallbackAdapter;

import android.app.Activity;

import com.vallanex.llq.MainActivity;

import app.core.Closeables;
import app.core.LocalizedText;

import java.util.concurrent.TimeUnit;

import u5.E_2;
import u5.G_2;

import V0.ResultPoster;
import app.bridge.dispatch.ResultReporterTask;

/**
 * Kind 0 looks up the region and posts it to the UI thread. Kind 1 forwards to o; any other kind
 * forwards to D.
 */
public final class LocationLookupTask implements Runnable {
    public final int kind;
    public final long startNanos;
    public final Object arg1;
    public final Object arg2;
    public final Object callback;

    /**
     * startNanos is compared with System.nanoTime(), so it must come from that same clock.
     */
    public LocationLookupTask(long startNanos, x4.m_2 arguments, MainActivity activity, w4.o_2 result) {
        this.kind = 0;
        this.startNanos = startNanos;
        this.arg1 = arguments;
        this.arg2 = activity;
        this.callback = result;
    }

    public LocationLookupTask(h0_2 target, k0_2 key, long startNanos, s0_2 listener, int kind) {
        this.kind = kind;
        this.arg1 = target;
        this.arg2 = key;
        this.startNanos = startNanos;
        this.callback = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long startNanos = this.startNanos;
        Object arg2 = this.arg2;
        Object arg1 = this.arg1;
        Object callback = this.callback;
        switch (this.kind) {
            case 0:
                long elapsedMillis = (System.nanoTime() - startNanos) / 1000000;
                x4.m_2 arguments = (x4.m_2) arg1;
                Activity activity = (MainActivity) arg2;
                w4.o_2 result = (w4.o_2) callback;
                Z4.m_2 stage = new Z4.m_2();
                stage.b = "provider_request";
                try {
                    String requestedUrl = (String) arguments.a("url");
                    u5.m_2 urlBuilder = new u5.m_2();
                    if (requestedUrl == null) {
                        // With no "url" argument, this fixed lookup URL is used.
                        requestedUrl = "https://ipwho.is/?fields=success,ip,country,country_code,city,connection.isp,latitude,longitude,timezone.id";
                    }
                    urlBuilder.c(null, requestedUrl);
                    u5.n_2 url = urlBuilder.a();
                    String host = url.d;
                    // Only HTTPS requests to the known lookup services are allowed
                    if (!Z4.g_2.a(url.a, "https") || !L4.k_2.p(new String[]{"app-vendor.example", "api.ip.sb", "get.geojs.io", "ipinfo.io", "ipwho.is", "ipapi.co", "ip9.com.cn", "api.myip.la", "api.ipbase.com"}).contains(host)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    String mode = (String) arguments.a("mode");
                    // A missing mode means a direct request.
                    if (mode == null) {
                        mode = "direct";
                    }
                    String region;
                    if (mode.equals("direct")) {
                        // Direct lookups build their own client with a 6-second w setting instead
                        // of using the shared NetworkHelper.client.
                        u5.t_2 clientBuilder = new u5.t_2();
                        TimeUnit timeUnit = TimeUnit.SECONDS;
                        clientBuilder.w = v5.e_2.b(6L, timeUnit);
                        u5.u_2 client = new u5.u_2(clientBuilder);
                        B5.o_2 requestBuilder = new B5.o_2();
                        requestBuilder.a = url;
                        z3.q_2 request = new z3.q_2(requestBuilder);
                        E_2 response = new y5.n_2(client, request).c();
                        try {
                            // A response with p false, a null body or a null k() text fails, and
                            // the response is still closed.
                            if (!response.p) {
                                throw new IllegalStateException(LocalizedText.translate("地区查询失败", "Region lookup failed").toString());
                            }
                            G_2 body = response.g;
                            if (body == null || (region = body.k()) == null) {
                                throw new IllegalStateException(LocalizedText.translate("地区查询返回为空", "Region lookup returned no result").toString());
                            }
                        } catch (Throwable e) {
                            Closeables.closeFinally(response, e);
                            throw e;
                        }
                        response.close();
                    } else {
                        // The proxy gets the path, plus "?" and the query only when a query
                        // exists.
                        region = ProxyHttpClient.fetchViaProxy(arguments, mode, host, url.b() + (url.d() != null ? "?" + url.d() : ""), new CallbackAdapter(10, stage));
                    }
                    activity.runOnUiThread(new ResultPoster(result, 6, region));
                    return;
                } catch (Exception e) {
                    activity.runOnUiThread(new ResultReporterTask(result, 2));
                    return;
                }
            case 1:
                ((h0_2) arg1).o((k0_2) arg2, startNanos, (j0_2) callback);
                break;
            default:
                ((h0_2) arg1).D((k0_2) arg2, startNanos, (C.s_2) callback);
                break;
        }
    }
}
