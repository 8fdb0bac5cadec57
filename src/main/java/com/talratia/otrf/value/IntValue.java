/*
 * An int constant from a DEX file, tagged ValueType.INT, which FieldInfo builds from an
 * IntEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class IntValue extends ElementValue
{
    private final int value;

    public IntValue(int value)
    {
        super(ValueType.INT);
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
