/*
 * A short constant from a DEX file, tagged ValueType.SHORT, which FieldInfo builds from a
 * ShortEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class ShortValue extends ElementValue
{
    private final short value;

    public ShortValue(short value)
    {
        super(ValueType.SHORT);
        this.value = value;
    }

    public short getValue()
    {
        return value;
    }
}
