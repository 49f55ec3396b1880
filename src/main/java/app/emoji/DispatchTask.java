package app.emoji;

import android.app.Activity;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.f0_2;
import androidx.lifecycle.B_2;

import analytics.EventCollector;

import app.bridge.ErrorRunnable;
import app.bridge.HttpSessions;
import app.bridge.MediaSaver;
import app.bridge.SaveRequest;
import app.bridge.SaveResultTask;
import app.bridge.SessionEntry;
import app.bridge.SuccessRunnable;
import app.core.Closeables;
import app.core.FontConfigs;
import app.core.LocalizedText;
import app.core.ResultCallback;
import app.core.StreamUtils;

import bind.Binding;

import channel.MethodResult;

import collect.BuiltList;
import collect.FrozenList;
import collect.ListBuilder;

import com.vallanex.llq.MainActivity;
import com.valdetec.flutter_inappwebview_android.webview.InAppWebViewManager;

import dispatch.EntryDispatcher;

import events.EventObserver;

import future.Completer;

import http.Body;
import http.Connection;

import lang.ErrorHolder;
import lang.Intrinsics;
import lang.StatusHolder;

import media.AudioTrackSink;
import media.ResultPoster;

import pipeline.Pipeline;
import pipeline.PipelineConfig;

import playback.ExoPlayerImpl;
import playback.PlayerListener;

import query.QueryItem;
import query.QueryRelay;

import scene.NodeCache;
import scene.SceneCallback;
import scene.SceneItem;
import scene.SceneModel;
import scene.SceneNode;
import scene.SceneRenderer;
import scene.SceneState;

import source.PeriodId;

import stage.Stage;

import startup.EmojiStartup;

import tasks.IndexedTask;

import timeline.Period;

import tracking.PeriodQueueTracker;

import util.AudioListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/** A runnable whose work is selected by {@code kind}. */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(). Each branch casts first, second and third to its own types, so
     * a mismatched kind throws ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Kind 9 adds the observer to the pipeline and completes reply.
     */
    public DispatchTask(Pipeline queued, EventObserver node, Completer reply) {
        kind = 9;
        Map map = Collections.EMPTY_MAP;
        first = queued;
        second = node;
        third = reply;
    }

    /**
     * Kind 11 does the same as kind 9, but for a Stage.
     */
    public DispatchTask(Stage queued, EventObserver node, Completer reply) {
        kind = 11;
        Map map = Collections.EMPTY_MAP;
        first = queued;
        second = node;
        third = reply;
    }

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                EmojiStartup wrapper = (EmojiStartup) first;
                ResultCallback consumer = (ResultCallback) second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) third;
                // Throws NullPointerException early if no startup wrapper was given.
                wrapper.getClass();

                try {
                    FontRequestConfig config = FontConfigs.create(wrapper.context);
                    // This exception is caught below, so a missing provider is reported through
                    // onFailure and the executor is shut down.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontLoader loader = (FontLoader) config.loader;
                    // The executor is assigned under the loader's own lock.
                    synchronized (loader.lock) {
                        loader.executor = executor;
                    }

                    // On success the executor is shut down only after the consumer has received
                    // the result.
                    config.loader.register(new ExecutorShutdownCallback(consumer, executor));
                } catch (Throwable failure) {
                    consumer.onFailure(failure);
                    executor.shutdown();
                }
                return;
            }

            case 1: {
                Throwable error = (Throwable) first;
                QueryRelay relay = (QueryRelay) second;
                // An error takes precedence: items are delivered only when error is null.
                if (error != null) {
                    relay.sink.onError(error);
                } else {
                    relay.sink.onItems((List) third);
                }
                return;
            }

            case 2: {
                ArrayList items = (ArrayList) first;
                androidx.lifecycle.C_2 observer = (androidx.lifecycle.C_2) second;
                String key = (String) third;
                try {
                    // Takes the first item whose key equals key; the comparison tolerates null. If
                    // no item matches, or the item has no data, nothing happens.
                    Object match = null;
                    for (Object candidate : items) {
                        if (Intrinsics.areEqual(((QueryItem) candidate).getKey(), key)) {
                            match = candidate;
                            break;
                        }
                    }
                    QueryItem item = (QueryItem) match;
                    if (item != null) {
                        B_2 data = item.getData();
                        if (data != null) {
                            data.j(observer);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // The observer cannot be applied; nothing else to do.
                }
                return;
            }

            case 3: {
                PlayerListener listener = (PlayerListener) first;
                listener.getClass();
                BuiltList periods = ((ListBuilder) second).build();
                EventCollector collector = listener.collector;
                ExoPlayerImpl player = collector.player;
                player.getClass();
                PeriodQueueTracker tracker = collector.tracker;
                tracker.getClass();
                // The queue is replaced by an immutable copy of the built list.
                tracker.queue = FrozenList.copyOf(periods);
                // An empty list leaves head and tail unchanged. A non-empty list requires a
                // non-null last id, or getClass throws.
                if (!periods.isEmpty()) {
                    tracker.head = (PeriodId) periods.get(0);
                    PeriodId last = (PeriodId) third;
                    last.getClass();
                    tracker.tail = last;
                }
                // The current id is resolved only when none is set yet.
                if ((PeriodId) tracker.current == null) {
                    tracker.current = PeriodQueueTracker.resolveCurrent(player, (FrozenList) tracker.queue, (PeriodId) tracker.head, (Period) tracker.period);
                }
                tracker.update(player.getCurrentTimeline());
                return;
            }

            case 4: {
                AudioTrack track = (AudioTrack) first;
                Handler handler = (Handler) second;
                AudioListener audioListener = (AudioListener) third;

                try {
                    // The release runs in a try block, so the notification and the count update in
                    // finally happen even if flush or release throws.
                    track.flush();
                    track.release();
                } finally {
                    // Skips the notification once the handler's thread has ended.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new IndexedTask(19, audioListener));
                    }

                    synchronized (AudioTrackSink.releaseLock) {
                        // The pending count tracks outstanding releases. The release that brings
                        // it to 0 shuts the pool down and clears it.
                        if (--AudioTrackSink.pendingReleaseCount == 0) {
                            ExecutorService pool = AudioTrackSink.releaseExecutor;
                            pool.getClass();
                            pool.shutdown();
                            AudioTrackSink.releaseExecutor = null;
                        }
                    }
                }
                return;
            }

            case 5: {
                Set registry = MainActivity.registry;
                final MainActivity target = (MainActivity) first;
                final File parentDir = new File(target.getCacheDir(), "picked_images");
                if (!parentDir.exists()) {
                    // The result is ignored. If the directory is missing, opening the output
                    // stream fails and that item is skipped.
                    parentDir.mkdirs();
                }
                ArrayList<String> paths = new ArrayList<>();

                for (Uri item : (ArrayList<Uri>) second) {
                    try {
                        final File targetFile = new File(parentDir, target.buildUriFileName(item));
                        // An existing non-empty file is reused without copying. An empty or
                        // missing file is (re)written.
                        if (!(targetFile.exists() && targetFile.length() != 0L)) {
                            final InputStream stream = target.getContentResolver().openInputStream(item);
                            if (stream == null) {
                                // A Uri that yields no stream is left out of paths.
                                continue;
                            }

                            try {
                                final FileOutputStream out = new FileOutputStream(targetFile);
                                try {
                                    StreamUtils.copy(stream, out);
                                } catch (Throwable copyError) {
                                    // Closes with the error attached, then rethrows. The outer
                                    // handler closes the input stream the same way, and the
                                    // per-item catch skips that item.
                                    Closeables.closeFinally(out, copyError);
                                    throw copyError;
                                }
                                out.close();
                            } catch (Throwable writeError) {
                                Closeables.closeFinally(stream, writeError);
                                throw writeError;
                            }

                            stream.close();
                        }

                        String absolutePath = targetFile.getAbsolutePath();
                        Intrinsics.checkNotNullExpressionValue(absolutePath, "getAbsolutePath(...)");
                        paths.add(absolutePath);
                    } catch (Exception ignored) {
                        // Items that cannot be copied are left out.
                    }
                }

                // Always posted on the UI thread, even when paths is empty.
                target.runOnUiThread(new ResultPoster((MethodResult) third, 4, paths));
                return;
            }

            case 6: {
                final StatusHolder status = new StatusHolder();
                final ErrorHolder errorHolder = new ErrorHolder();
                final SaveRequest sr = (SaveRequest) first;
                final Uri treeUri = (Uri) second;
                final MediaSaver saver = (MediaSaver) third;

                // A failing file does not stop the loop. Only the last error is kept, and
                // status.count counts the saved files.
                for (Object entry : sr.paths) {
                    String pathStr = (String) entry;
                    try {
                        final File file = new File(pathStr);
                        if (!file.isFile()) {
                            throw new IOException(LocalizedText.translate("\u6587\u4ef6\u5df2\u4e0d\u5b58\u5728\uff1a" + file.getName(), "The file no longer exists: " + file.getName()));
                        }

                        // On API 29 and above, no tree Uri means saving to MediaStore. Otherwise a
                        // tree Uri is required.
                        if (Build.VERSION.SDK_INT >= 29 && treeUri == null) {
                            saver.saveToMediaStore(file, sr.saveOption);
                        } else {
                            if (treeUri == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            saver.saveToTree(file, sr.saveOption, treeUri);
                        }

                        ++status.count;
                    } catch (Exception ex) {
                        errorHolder.value = ex;
                    }
                }

                saver.activity.runOnUiThread(new SaveResultTask(saver, status, errorHolder, sr, treeUri));
                return;
            }

            case 7: {
                final String sessionId = (String) first;
                Activity target = (MainActivity) second;
                MethodResult result = (MethodResult) third;

                try {
                    // A session that has been removed is reported as a cancelled download.
                    SessionEntry entry = (SessionEntry) HttpSessions.sessions.get(sessionId);
                    if (entry == null) {
                        throw new IllegalStateException("Download cancelled");
                    }

                    Connection response = entry.connection;
                    if (response != null) {
                        Body body = response.body;
                        if (body != null) {
                            // Each run reads at most one chunk of 64 KiB. The caller asks again
                            // for the next chunk.
                            byte[] buffer = new byte[65536];
                            int read = body.source().inputStream().read(buffer);
                            byte[] data = null;
                            // At end of stream read is -1, so data stays null. The session is then
                            // closed, and null is passed on as a success.
                            if (read >= 0) {
                                data = Arrays.copyOf(buffer, read);
                                Intrinsics.checkNotNullExpressionValue(data, "copyOf(...)");
                            }

                            if (read < 0) {
                                HttpSessions.closeSession(sessionId);
                            }

                            target.runOnUiThread(new SuccessRunnable(result, data, 1));
                            return;
                        }
                    }
                    throw new IllegalStateException("Missing response body");
                } catch (Exception e) {
                    // Any failure, including a missing body, closes the session before the error
                    // is reported.
                    HttpSessions.closeSession(sessionId);
                    target.runOnUiThread(new ErrorRunnable(result, e, 0));
                }
                return;
            }

            case 8:
                // Runs second when the pipeline is enabled, otherwise third.
                if (((Pipeline) first).enabled) {
                    ((Runnable) second).run();
                } else {
                    ((Runnable) third).run();
                }
                return;
            case 9: {
                EventObserver availability = (EventObserver) second;
                Map map = Collections.EMPTY_MAP;
                Completer registration = (Completer) third;
                Pipeline queued = (Pipeline) first;
                queued.getClass();
                try {
                    // The completer gets null once the observer is added. A RuntimeException from
                    // add completes it exceptionally instead.
                    queued.observers.add(availability);
                    registration.set(null);
                } catch (RuntimeException failure) {
                    registration.setException(failure);
                }

                return;
            }
            case 10:
                ((EntryDispatcher) first).dispatch((PipelineConfig) second, (Map.Entry) third);
                return;

            case 11: {
                EventObserver listener = (EventObserver) second;
                Map set = Collections.EMPTY_MAP;
                Completer token = (Completer) third;
                Stage room = (Stage) first;

                room.getClass();
                try {
                    room.observers.add(listener);
                    token.set(null);
                } catch (RuntimeException failure) {
                    token.setException(failure);
                }

                return;
            }
            case 12:
                // Runs second when the stage is enabled, otherwise third.
                if (((Stage) first).enabled) {
                    ((Runnable) second).run();
                } else {
                    ((Runnable) third).run();
                }
                return;
            case 13: {
                ViewGroup container = (ViewGroup) first;
                Intrinsics.checkNotNullParameter(container, "$container");
                androidx.fragment.app.f_2 owner = (androidx.fragment.app.f_2) third;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                container.endViewTransition((View) second);
                ((f0_2) owner.c.b).c(owner);
                return;
            }
            case 14:
                InAppWebViewManager.a((InAppWebViewManager) first, (String) second, (Runnable) third);
                return;
            default: {
                // Kinds 15 and above, and negative kinds, all land here.
                Binding binding = ((SceneCallback) first).owner;
                String label = (String) second;
                SceneState state = (SceneState) binding.target;
                state.label = label;
                SceneItem item = (SceneItem) third;
                SceneNode node = item.getNode();
                SceneRenderer renderer = state.renderer;
                if (node != null) {
                    SceneModel model = renderer.model;
                    int id = item.getId();
                    NodeCache cache = model.nodeCache;
                    Integer key = id;
                    // The node is cached under the item id and the renderer is marked dirty. The
                    // refresh runs whether or not a node was present.
                    cache.entries.put(key, node);
                    renderer.dirty = true;
                }

                renderer.refresh();
            }
        }
    }
}
