/*
 * Stand-in for Flutter's DartExecutor: Dart cannot run here, so it only carries the messenger that
 * the channels use.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
