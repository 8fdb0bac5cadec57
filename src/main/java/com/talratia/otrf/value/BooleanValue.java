/*
 * A boolean constant from a DEX file, tagged ValueType.BOOLEAN, which FieldInfo builds from a
 * BooleanEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class BooleanValue extends ElementValue
{
    private final boolean value;

    public BooleanValue(boolean value)
    {
        super(ValueType.BOOLEAN);
        this.value = value;
    }

    public boolean getValue()
    {
        return value;
    }
}
