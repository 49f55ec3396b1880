/*
 * Set hash-code helper plus bulk removal of a collection's elements from a BaseCollection.
 */
package app.core;

import collect.BaseCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class SetUtils {
    public static int hashCodeOf(Set set) {
        // Adds element hash codes, counting null as 0, and lets int overflow wrap. The sum is
        // independent of iteration order.
        int sum = 0;
        for (Object element : set) {
            sum += element != null ? element.hashCode() : 0;
        }
        return sum;
    }

    public static boolean removeAll(BaseCollection target, Collection collection) {
        // Called only to throw NullPointerException early when collection is null.
        collection.getClass();
        boolean removed = false;
        // When collection is a Set larger than target, it walks target and queries the set. For
        // example, a target of 3 against a set of 1000 needs 3 lookups instead of 1000 remove
        // calls.
        if ((collection instanceof Set) && collection.size() > target.size()) {
            Iterator iterator = target.iterator();
            while (iterator.hasNext()) {
                if (collection.contains(iterator.next())) {
                    iterator.remove();
                    removed = true;
                }
            }
            return removed;
        } else {
            // Otherwise it removes each element of collection from target, and the result is true
            // if any removal succeeded.
            for (Object o : collection) {
                removed |= target.remove(o);
            }
            return removed;
        }
    }
}
