/*
 * Abstract callback with a single method that receives a raw ArrayList of items.
 */
package app.core;

import java.util.ArrayList;

public abstract class ListCallback {
    public abstract void onItemsReady(ArrayList items);
}
