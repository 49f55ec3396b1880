/*
 * Abstract holder whose toString returns getValue's text, so a null value makes toString throw.
 */
package app.core;

public abstract class ValueHolder {
    public abstract Object getValue();

    @Override
    public final String toString() {
        return getValue().toString();
    }
}
