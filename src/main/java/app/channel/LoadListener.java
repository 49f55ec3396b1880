/*
 * Takes the callback that a font load reports its outcome to.
 */
package app.channel;

import Z2.F_2;

public interface LoadListener {
    void onLoaded(F_2 result);
}
