/*
 * Shared holder for the font config plus the metadata and processor, which are volatile and set
 * once loading succeeds.
 */
package app.channel;

import C.V_2;

import C0.j_2;

public final class CompatState {

    public volatile V_2 metadata;
    public volatile B.w_2 processor;
    public final j_2 config;

    public CompatState(j_2 j) {
        this.config = j;
    }
}
