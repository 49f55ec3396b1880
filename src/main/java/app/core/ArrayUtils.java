/*
 * Checks that the first count entries of an array are non-null.
 */
package app.core;

import com.umeng.analytics.pro.A_2;

public abstract class ArrayUtils {
    public static void checkElementsNotNull(int count, Object[] array) {
        for (int i = 0; i < count; i = i + 1) {
            // Stops at the first null. A count larger than the array length throws
            // ArrayIndexOutOfBoundsException.
            if (array[i] == null) {
                throw new NullPointerException(A_2.g(i, "at index "));
            }
        }
    }
}
