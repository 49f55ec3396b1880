/*
 * Receives the outcome of an operation: the thrown error on failure, or a MetadataBuffer on
 * success.
 */
package app.core;

import data.MetadataBuffer;

public abstract class ResultCallback {
    public abstract void onFailure(Throwable throwable);

    public abstract void onSuccess(MetadataBuffer metadataBuffer);
}
