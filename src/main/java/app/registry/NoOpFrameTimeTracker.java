/*
 * Provides a FrameTimeTracker whose every operation does nothing, so it keeps no stats, never logs
 * and never throws on close.
 */
package app.registry;

public final class NoOpFrameTimeTracker extends FrameTimeTracker {

  /**
   * Shared instance; the tag it passes is ignored by both constructors.
   */
  public static final NoOpFrameTimeTracker NOOP = new NoOpFrameTimeTracker("unusedTag");

  public NoOpFrameTimeTracker(String unusedTag) {
    super(unusedTag);
  }

  @Override
  public final void start2() {}


  @Override
  public final void addSample(long unusedSample) {}


  @Override
  public final void recordSince(long unusedTimestampInMicroseconds) {
  }

  @Override
  public final void close() {}
}
