/*
 * Receives onInitialized when a CallbackTask runs with state 1.
 */
package app.channel;

public abstract class InitCallback {
    public abstract void onInitialized();
}
