/*
 * Stand-in for Flutter's DartExecutor: Dart cannot run here, so it only carries the messenger that
 * the channels use.
 */
package dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
}
