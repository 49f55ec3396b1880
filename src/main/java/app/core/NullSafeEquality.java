/*
 * True when both are the same reference, both null included, or when first.equals(second) holds.
 */
package app.core;

public abstract class NullSafeEquality {
    public static boolean equalsNullSafe(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }
}
