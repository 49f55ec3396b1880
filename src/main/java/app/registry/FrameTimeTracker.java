/*
 * Collects duration samples in microseconds, keeping a count, a minimum and a maximum. These reset
 * after 500 samples or after a gap of at least one second between samples, and StatsLog.log() runs
 * on every 50th sample. close() records the time since start2() as one sample.
 */
package app.registry;

import android.os.SystemClock;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Locale;

public class FrameTimeTracker implements Closeable {

  public static final HashMap sharedMap = new HashMap<>();

  public long startMicros;
  public long lastMicros;

  public int sampleCount;
  /**
   * These start at opposite extremes, so the first sample becomes both the minimum and the
   * maximum.
   */
  public long minSample = Integer.MAX_VALUE;
  public long maxSample = Integer.MIN_VALUE;

  public FrameTimeTracker(String tag) {
  }

  public void start2() {
    startMicros = SystemClock.elapsedRealtimeNanos() / 1000;
  }

    /**
   * Adds a single duration sample, in microseconds.
   */

  public void addSample(long duration) {
      long currentMicros = SystemClock.elapsedRealtimeNanos() / 1000;
      // A gap of 1,000,000 µs (one second) since the previous sample discards the stats;
      // lastMicros is 0 before the first sample.
      if (lastMicros != 0 && currentMicros - lastMicros >= 1000000) {
        sampleCount = 0;
        startMicros = 0;
        minSample = Integer.MAX_VALUE;
        maxSample = Integer.MIN_VALUE;
      }
      lastMicros = currentMicros;

      sampleCount++;
      minSample = Math.min(minSample, duration);
      maxSample = Math.max(maxSample, duration);

      if (sampleCount % 50 == 0) {
        Locale locale = Locale.US;
        StatsLog.log();
      }
      // At sample 500 the every-50 log has already fired, and the reset then also zeroes
      // startMicros, so close() throws until start2() runs again.
      if (sampleCount % 500 == 0) {
        sampleCount = 0;
        startMicros = 0;
        minSample = Integer.MAX_VALUE;
        maxSample = Integer.MIN_VALUE;
      }
  }

  public void recordSince(long timestampInMicroseconds) {
    // Example: start2() at 2,000,000 µs and close() at 2,016,000 µs record a 16,000 µs sample.
    addSample(SystemClock.elapsedRealtimeNanos() / 1000 - timestampInMicroseconds);
  }

  /**
   * Records the time from start2() to the moment close() was called as a sample.
   */
  @Override
  public void close() {
    if (startMicros == 0) {
      throw new IllegalStateException("Did you forget to call start()?");
    }
    recordSince(startMicros);
  }
}
