/*
 * Bundles the paths to save, whether they are videos, and the method result that receives the
 * reply for that save.
 */
package app.bridge;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public final class SaveRequest {
  public final List paths;

  public final boolean video;

  public final MethodChannel.Result result;

  public SaveRequest(List paths, boolean video, MethodChannel.Result result) {
    super();
    this.paths = paths;
    this.video = video;
    this.result = result;
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (!(object instanceof SaveRequest)) {
      return false;
    }
    SaveRequest that = (SaveRequest) object;
    // Equality and hashing use all three fields, with the result compared by its own equals.
    return this.paths.equals(that.paths)
        && this.video == that.video
        && this.result.equals(that.result);
  }

  @Override
  public final int hashCode() {
    // Works out to ((paths hash × 31) + video hash) × 31 + result hash.
    return this.result.hashCode() + (Boolean.hashCode(this.video) + this.paths.hashCode() * 31) * 31;
  }

  @Override
  public final String toString() {
    return "SaveRequest(paths=" + this.paths + ", video=" + this.video + ", result=" + this.result + ")";
  }
}
