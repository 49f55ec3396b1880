/*
 * Exposes one fixed int value in a public static array.
 */
package app.resources;

public abstract class ResourceIds {

    public static final int resourceIds[] = new int[] {
        2130968835,
    };
}
