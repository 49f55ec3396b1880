/*
 * Abstract contract whose subclasses derive a new InputFilter array from a given one and accept
 * two independent boolean switches.
 */
package app.core;

import android.text.InputFilter;

public abstract class InputFilterController {
    public abstract InputFilter[] getFilters(InputFilter[] filters);

    public abstract void setCompatEnabled(boolean enabled);

    public abstract void setEnabledFlag(boolean enabled);
}
