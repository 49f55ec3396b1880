/*
 * Bundles up to three untyped arguments with an integer selector and, when run, dispatches on that
 * selector to one of several unrelated jobs, casting each argument to the type that job expects.
 * Jobs with blocking work include starting a font load on an executor, copying picked images into
 * a cache folder, exporting files, reading one download chunk and fetching a location lookup.
 * Other jobs release an audio track or forward requests and lifecycle events to helper objects.
 * The blocking jobs report back by posting a result task to the activity's UI thread, so callers
 * get results asynchronously. The two typed constructors fix the selector to 10 or 12, while the
 * general constructor accepts any selector.
 */
package app.channel;

import C.i2_2;

import C0.n_2;
import C0.r_2;
import C0.s_2;

import I.C_2;

import L0.S_2;

import S0.V_2;

import U0.z_2;

import Z2.E_2;
import Z2.F_2;
import Z2.o4_2;
import Z2.p4;

import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.f0_2;
import androidx.lifecycle.B_2;

import com.vallanex.llq.MainActivity;
import com.valdetec.flutter_inappwebview_android.webview.InAppWebViewManager;

import j3.D_2;
import j3.G_2;
import j3.Y_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import o5.A_2;

public final class BackgroundTask implements Runnable {
    /**
     * The three arguments have no fixed meaning; their runtime types depend entirely on taskType,
     * and a mismatch surfaces as a ClassCastException inside run.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    /**
     * Selects the branch in run; any value outside 0 to 15 runs the default branch.
     */
    public final int taskType;

    /**
     * Fixes the selector to 10, so run submits request to provider and reports the outcome to
     * callback.
     */
    public BackgroundTask(Y.c_2 provider, C_2 request, h0.h_2 callback) {
        this.taskType = 10;
        Map m = Collections.EMPTY_MAP;
        this.arg1 = provider;
        this.arg2 = request;
        this.arg3 = callback;
    }

    @Override
    public final void run() {
        switch(taskType) {
            // Looks up a font configuration for the loader, hands the executor to its font loader,
            // then starts loading with a wrapper that shuts the executor down once a result has
            // been delivered.
            case 0:
                {
                    n_2 loader = (n_2) arg1;
                    F_2 callback = (F_2) arg2;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) arg3;
                    // Throwing null raises a NullPointerException, so a null loader fails before
                    // any lookup.
                    if (loader == null) {
                        throw null;
                    }

                    try {
                        s_2 config = E_2.a(loader.a);
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat " +
                                    "font provider not available on this " +
                                    "device.");
                        } else {
                            r_2 fontLoader = (r_2) config.a;
                            Object lock = fontLoader.d;
                            synchronized(lock) {
                                // Assigned while holding the loader's own lock object, so other
                                // code synchronizing on that object sees the executor.
                                fontLoader.f = executor;
                            }

                            config.a.onLoaded(new ForwardingCallback(callback, executor));
                            break;
                        }
                    } catch (Throwable throwable) {
                        // Any failure, including the missing-provider exception, goes to the
                        // callback, and the executor is shut down here because the load may never
                        // have started.
                        callback.a(throwable);
                        executor.shutdown();
                    }
                    break;
                }
            case 1:
                {
                    // Exactly one of the two calls is made: the error when it is non-null,
                    // otherwise the list in arg3.
                    Throwable throwable = (Throwable) this.arg1;
                    O.a_2 relay = (O.a_2) arg2;
                    if (throwable != null) {
                        relay.b.onError(throwable);
                    } else {
                        relay.b.F((List) arg3);
                    }

                    break;
                }
            case 2:
                {
                    // Finds the first entry whose e() value matches name under T4.g_2.a; if found
                    // and its I() value is non-null, that value's j method receives the lifecycle
                    // owner.
                    ArrayList<O.C_2> fragments = (ArrayList<O.C_2>) this.arg1;
                    androidx.lifecycle.C_2 viewLifecycleOwner = (androidx.lifecycle.C_2) arg2;
                    String name = (String) arg3;
                    try {
                        O.C_2 match = null;
                        for (O.C_2 fragment : fragments) {
                            if (T4.g_2.a(fragment.e(), name)) {
                                match = fragment;
                                break;
                            }
                        }

                        // No match or a null I() value does nothing, and an
                        // IllegalArgumentException from the search or the call is swallowed, so
                        // the task ends silently.
                        if (match != null) {
                            B_2 liveData = match.I();
                            if (liveData != null) {
                                liveData.j(viewLifecycleOwner);
                                break;
                            }
                        }
                    } catch (IllegalArgumentException e) {
                    }

                    break;
                }
            case 3:
                {
                    // Copies each picked URI into a picked_images folder under the cache dir, then
                    // posts the list of absolute paths to arg3 on the UI thread.
                    Set mimeTypes = MainActivity.inlineMimeTypes;
                    MainActivity activity = (MainActivity) this.arg1;
                    File cacheDir = new File(activity.getCacheDir(), "picked_images");
                    // Created on first use; if mkdirs fails, the FileOutputStream below throws and
                    // each URI is skipped by the catch.
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    ArrayList<String> result = new ArrayList<String>();
                    Iterator<Uri> iterator = ((ArrayList<Uri>) arg2).iterator();
                    while (iterator.hasNext()) {
                        Uri uri = iterator.next();

                        try {
                            File destFile = new File(cacheDir, activity.buildImageFileName(uri));
                            // A non-empty file already at the generated name is reused instead of
                            // copied; an empty one, such as one left by an interrupted copy, is
                            // overwritten.
                            if (destFile.exists() && destFile.length() != 0L) {
                                result.add(destFile.getAbsolutePath());
                            } else {
                                InputStream input = activity.getContentResolver().openInputStream(uri);
                                // openInputStream can return null, in which case that URI is left
                                // out without an error.
                                if (input != null) {
                                    // Both streams are closed by try-with-resources even if the
                                    // copy throws; the path is added only after the copy
                                    // completes.
                                    try (InputStream source = input;
                                            FileOutputStream output = new FileOutputStream(destFile)) {
                                        o4_2.a(source, output);
                                    }
                                    result.add(destFile.getAbsolutePath());
                                }
                            }
                        } catch (Exception e) {
                            // a file that cannot be copied is left out of the result
                        }
                    }

                    // Paths keep the input order minus skipped URIs; for example, three URIs where
                    // the second fails give two paths.
                    activity.runOnUiThread(new dispatch.ResultTask((q4.o_2) arg3, 23, result));
                    break;
                }
            case 4:
                {
                    // Exports every path in the request, counting successes in copied and keeping
                    // only the latest exception in lastError, then posts both to the UI thread.
                    T4.k_2 copied = new T4.k_2();
                    T4.m_2 lastError = new T4.m_2();
                    app.net.CopyRequest copyRequest = (app.net.CopyRequest) this.arg1;
                    app.net.GalleryExporter exporter = (app.net.GalleryExporter) arg3;
                    Uri relativePath = (Uri) arg2;

                    Iterator it = copyRequest.paths.iterator();
                    while (it.hasNext()) {
                        File sourceFile;
                        boolean copyToGallery;
                        String accessor = (String) it.next();
                        try {
                            sourceFile = new File(accessor);
                            // A missing path or a directory fails just that entry; the loop
                            // continues with the next one.
                            if (!sourceFile.isFile()) {
                                throw new IOException("\u6587\u4ef6\u5df2\u4e0d\u5b58\u5728\uff1a" + sourceFile.getName());
                            }
                            // Below API 29, or whenever a target URI is given, the export goes to
                            // that URI; on API 29 and later with no URI it goes to the MediaStore.
                            // Below API 29 with a null URI, every entry fails with the exception
                            // below.
                            if (Build.VERSION.SDK_INT < 29 || relativePath != null) {
                                copyToGallery = copyRequest.copyToGallery;
                                if (relativePath == null) {
                                    throw new IllegalArgumentException("Required value was null.");
                                }
                                exporter.exportToUri(sourceFile, copyToGallery, relativePath);
                                copied.a++;
                                continue;
                            }
                            copyToGallery = copyRequest.copyToGallery;

                            exporter.exportToMediaStore(sourceFile, copyToGallery);
                            copied.a++;
                        } catch (Exception e) {
                            // Earlier errors are overwritten; for example, three failing paths
                            // leave copied at 0 and only the third exception in lastError.
                            lastError.b = e;
                        }
                    }

                    exporter.activity.runOnUiThread(new app.net.ExportResultTask(exporter, copied, lastError, copyRequest, relativePath));
                    break;
                }
            case 5:
                {
                    // Reads one chunk of at most 65536 bytes from the active download's response
                    // body and posts it to the callback.
                    String downloadId = (String) this.arg1;
                    MainActivity activity = (MainActivity)this.arg2;
                    q4.o_2 callback = (q4.o_2) arg3;
                    byte[] chunk = null;

                    try {
                        app.net.ActiveDownload active =
                                (app.net.ActiveDownload) app.net.DownloadController.downloads.get(downloadId);
                        // A download absent from the map is reported as cancelled.
                        if (active == null) {
                            throw new IllegalStateException("Download cancelled");
                        }
                        A_2 response = active.response;
                        o5.C_2 body;
                        if (response != null && (body = response.g) != null) {
                            byte[] buffer = new byte[65536];
                            int read = body.h().Q().read(buffer);
                            // At end of stream read returns -1, so chunk stays null and the
                            // download is released before the null chunk is posted; a read of 0
                            // posts an empty array.
                            if (read >= 0) {
                                chunk = Arrays.copyOf(buffer, read);
                            }

                            if (read < 0) {
                                app.net.DownloadController.release(downloadId);
                            }
                            activity.runOnUiThread(new app.net.DownloadReply(callback, chunk, 1));
                            return;
                        }
                        throw new IllegalStateException("Missing response body");
                    } catch (Exception e) {
                        app.net.DownloadController.release(downloadId);
                        activity.runOnUiThread(new app.net.DownloadErrorReply(callback, e, 0));
                    }
                    break;
                }
            case 6:
                {
                    // Builds the lookup URL, using a default when the call has no url argument,
                    // then fetches it directly or through the proxy fetcher and posts the text.
                    r4.m_2 call = (r4.m_2) this.arg1;
                    MainActivity activity = (MainActivity) this.arg2;
                    q4.o_2 callback = (q4.o_2) arg3;

                    try {
                        String url = (String) call.a("url");
                        o5.m_2 urlBuilder = new o5.m_2();
                        urlBuilder.c(null, url == null
                                ? "https://ipwho.is/?fields=success,ip,country,country_code,city,connection.isp,latitude,longitude,timezone.id"
                                : url);
                        o5.n_2 req = urlBuilder.a();

                        String host = req.d;
                        // Only https URLs whose host is one of the five listed hosts pass;
                        // anything else, such as an http URL, throws and becomes a failure reply.
                        if (!T4.g_2.a(req.a, "https") ||
                                !F4.k_2.o(new String[]{
                                        "ip9.com.cn",
                                        "api.myip.la",
                                        "api.ipbase.com",
                                        "ipinfo.io",
                                        "ipwho.is"}).contains(host)) {
                            throw new IllegalStateException("Check failed.");
                        }

                        // A missing mode defaults to direct; any other value sends the host and
                        // the path plus query to ProxyFetcher, which gets the query only when one
                        // exists.
                        String mode = (String) call.a("mode");
                        if (mode == null) {
                            mode = "direct";
                        }
                        String text;
                        if (!mode.equals("direct")) {
                            ExecutorService executor = app.net.ProxyFetcher.executor;
                            text = app.net.ProxyFetcher.fetch(call, mode, host,
                                    req.b() + (req.d() != null ? "?" + req.d() : ""));
                        } else {
                            o5.t_2 builder = new o5.t_2();
                            TimeUnit unit = TimeUnit.SECONDS;
                            // The client is built with a six-second duration in its w setting.
                            builder.w = p5.e_2.b(6L, unit);
                            o5.u_2 client = new o5.u_2(builder);

                            i2_2 httpBuilder = new i2_2();
                            httpBuilder.a = req;
                            v3.p_2 request = new v3.p_2(httpBuilder);
                            A_2 resp = new s5.o_2(client, request).c();
                            try {
                                // A non-success response or a missing body throws; on any failure
                                // the response and exception go to p4.a before rethrowing, while
                                // on success the response is closed after the block.
                                if (!resp.p) {
                                    throw new IllegalStateException("\u5730\u533a\u67e5\u8be2\u5931\u8d25");
                                }
                                o5.C_2 body = resp.g;
                                if (body == null || (text = body.j()) == null) {
                                    throw new IllegalStateException("\u5730\u533a\u67e5\u8be2\u8fd4\u56de\u4e3a\u7a7a");
                                }
                            } catch (Throwable x) {
                                p4.a(resp, x);
                                throw x;
                            }
                            resp.close();
                        }

                        activity.runOnUiThread(new dispatch.ResultTask(callback, 25, text));
                    } catch (Exception e) {
                        // Every exception, from the host check to the network read, produces the
                        // same failure reply with code 2.
                        activity.runOnUiThread(new replies.FailureTask(callback, 2));
                    }
                    break;
                }
            case 7:
                {
                    V_2 httpRequestAdapterBuilder = (V_2) this.arg1;
                    // The getClass calls throw NullPointerException early when the object is null.
                    httpRequestAdapterBuilder.getClass();
                    D_2 down = (D_2) arg2;

                    Y_2 files = down.f();
                    T0.d_2 collector = httpRequestAdapterBuilder.c;
                    S0.F_2 adapter = collector.g;
                    adapter.getClass();
                    v3.p_2 tracker = collector.d;
                    tracker.getClass();
                    // The tracker takes the file list from down; only a non-empty list updates f
                    // with its first entry and g with the connection, so an empty list leaves both
                    // as they were.
                    tracker.c = G_2.p(files);
                    if (!files.isEmpty()) {
                        tracker.f = (i1.B_2) files.get(0);
                        i1.B_2 connection = (i1.B_2) arg3;
                        connection.getClass();
                        tracker.g = connection;
                    }

                    // e is computed only when null, so later runs reuse it even if the file list
                    // has changed.
                    if ((i1.B_2) tracker.e == null) {
                        tracker.e = v3.p_2.h(adapter, (G_2) tracker.c, (i1.B_2) tracker.f, (S_2) tracker.b);
                    }
                    tracker.p(adapter.r());
                    break;
                }
            case 8:
                {
                    // Flushes and releases the audio track; the finally block still notifies and
                    // updates the shared counter if either call throws.
                    AudioTrack obj = (AudioTrack) this.arg1;
                    Handler handler = (Handler) arg2;
                    O0.o_2 listener = (O0.o_2) arg3;

                    try {
                        obj.flush();
                        obj.release();
                    } finally {
                        // The listener is posted only while the handler's looper thread is alive.
                        if (handler.getLooper().getThread().isAlive()) {
                            handler.post(new C.F_2(18, listener));
                        }

                        // The shared counter is decremented under the lock; the decrement that
                        // reaches zero shuts down and clears the shared executor. For example,
                        // from 2 the first run leaves it at 1 with the executor running, and the
                        // second shuts it down.
                        Object lock = z_2.r;
                        synchronized(lock) {
                            --z_2.t;
                            if (z_2.t == 0) {
                                ExecutorService executor = z_2.s;
                                executor.getClass();
                                executor.shutdown();
                                z_2.s = null;
                            }
                        }
                    }
                    break;
                }
            case 9:
                {
                    // Runs arg2 on this thread when the provider's j flag is set, otherwise arg3;
                    // exactly one of them runs.
                    Y.c_2 provider = (Y.c_2) this.arg1;
                    if (provider.j) {
                        ((Runnable) arg2).run();
                    } else {
                        ((Runnable) arg3).run();
                    }

                    break;
                }
            case 10:
                {
                    Map m = Collections.EMPTY_MAP;
                    Y.c_2 provider = (Y.c_2) this.arg1;
                    C_2 request = (C_2) arg2;
                    h0.h_2 callback = (h0.h_2) arg3;

                    // Normal completion of provider.a.e calls callback.a with null and a
                    // RuntimeException goes to callback.c; Errors are not caught and propagate.
                    provider.getClass();

                    try {
                        provider.a.e(request);
                        callback.a(null);
                    } catch (RuntimeException throwable) {
                        callback.c(throwable);
                    }
                    break;
                }
            case 11:
                ((C2.b_2) this.arg1).i((Y.k_2) arg2, (Map.Entry) arg3);
                break;
            case 12:
                {
                    // Same flow as case 10, but with a Z.e_2 provider.
                    Map m = Collections.EMPTY_MAP;
                    Z.e_2 provider = (Z.e_2) this.arg1;
                    C_2 request = (C_2) arg2;
                    h0.h_2 callback = (h0.h_2) arg3;

                    provider.getClass();

                    try {
                        provider.a.e(request);
                        callback.a(null);
                    } catch (RuntimeException throwable) {
                        callback.c(throwable);
                    }
                    break;
                }
            case 13:
                {
                    Z.e_2 provider = (Z.e_2) this.arg1;
                    // Same as case 9, but chosen by the provider's f flag.
                    if (provider.f) {
                        ((Runnable) arg2).run();
                    } else {
                        ((Runnable) arg3).run();
                    }
                    break;
                }
            case 14:
                {
                    ViewGroup container = (ViewGroup) this.arg1;
                    View view = (View) arg2;
                    androidx.fragment.app.f_2 fragment = (androidx.fragment.app.f_2) arg3;
                    // Ends the view's transition in the container, then passes the fragment to the
                    // manager held at fragment.c.b; the cast fails if that field holds anything
                    // other than an f0_2.
                    container.endViewTransition(view);
                    f0_2 fm = (f0_2) fragment.c.b;
                    fm.c(fragment);;
                    break;
                }
            case 15:
                InAppWebViewManager.a((InAppWebViewManager) this.arg1, (String) arg2, (Runnable) arg3);
                break;
            default:
                {
                    // Sets key as the state's current key; when the entry yields a value, stores
                    // it in the registry under the entry's boxed id and sets controller.v.
                    e1.f_2 block = (e1.f_2) this.arg1;
                    c4.g_2 holder = block.c;
                    String key = (String) arg2;
                    e1.p_2 state = (e1.p_2) holder.b;
                    state.c = key;
                    e1.e_2 entry = (e1.e_2) arg3;
                    e1.G_2 value = entry.y();
                    e1.r_2 controller = state.d;
                    if (value != null) {
                        e1.m_2 inner = controller.d;
                        int id = entry.d();
                        e1.y_2 registry = inner.i;
                        Integer boxedId = id;
                        registry.c.put(boxedId, value);
                        controller.v = true;
                    }

                    // k runs whether or not a value was stored.
                    controller.k();
                    break;
                }
        }
    }

    /**
     * Fixes the selector to 12, the Z.e_2 counterpart of the selector-10 constructor.
     */
    public BackgroundTask(Z.e_2 provider, C_2 request, h0.h_2 callback) {
        this.taskType = 12;
        Map m = Collections.EMPTY_MAP;
        this.arg1 = provider;
        this.arg2 = request;
        this.arg3 = callback;
    }

    /**
     * General form for every other selector; the caller must pass arguments whose types match that
     * branch's casts.
     */
    public BackgroundTask(Object arg1, Object arg2, Object arg3, int taskType) {
        this.taskType = taskType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }
}
