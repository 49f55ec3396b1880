/*
 * Builds a MainActivity under Robolectric and takes the place of the engine's Dart side. call
 * finds the handler that the activity registered for a channel name on its messenger and invokes
 * it directly with a MethodCall and a Reply. await then drives the main looper until that Reply
 * has been answered, after which a test reads its value, error code and message, notImplemented
 * flag and answer count.
 */
package com.vallanex.llq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Dart side of the channels: it calls a channel's handler as Dart would and reads replies. */
final class Dart {
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final BinaryMessenger messenger;

    Dart(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    static Dart launch() {
        // setup takes the activity through creation to resumed, so its channels are registered
        // before any call.
        return new Dart(Robolectric.buildActivity(MainActivity.class).setup());
    }

    Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        ((MethodChannel.MethodCallHandler) messenger.handlers.get(channel))
                .onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** One reply to a call; await runs the main looper until it arrives. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Every answer is counted, so a test can prove that a call was answered exactly once.
         */
        volatile int answers;
        volatile Object value;
        volatile String code;
        volatile String message;
        volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            answers++;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            answers++;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            answers++;
        }

        Reply await() {
            // await polls for up to 20 seconds, idling the main looper and sleeping 5 ms between
            // checks so that replies posted from other threads get to run. The final idle drains
            // anything queued along with the reply.
            long deadline = System.currentTimeMillis() + 20_000;
            while (answers == 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (answers == 0) {
                throw new AssertionError("no reply");
            }
            return this;
        }
    }
}
