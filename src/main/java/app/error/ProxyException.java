package app.error;

/**
 * The proxy or the lookup service behind it answered with a status other than 200.
 */
public final class ProxyException extends IllegalStateException {
    public ProxyException(int kind) {
        super("The proxy request failed");
    }
}
