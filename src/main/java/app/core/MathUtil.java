package app.core;

public abstract class MathUtil {
    /** Limits a value to the range 0..1, so -0.2 gives 0 and 1.3 gives 1. */
    public static double clampToUnit(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
