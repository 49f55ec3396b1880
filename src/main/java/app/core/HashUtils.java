/*
 * Scrambles an object's hashCode with a multiply, a 15-bit left rotation and a second multiply. A
 * null object yields 0.
 */
package app.core;

public abstract class HashUtils {
    public static int hashOf(Object obj) {
        int hashCode = obj == null ? 0 : obj.hashCode();
        return (Integer.rotateLeft((int) (((long) hashCode) * -862048943), 15) * 461845907);
    }
}
