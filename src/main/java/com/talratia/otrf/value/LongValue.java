/*
 * A long constant from a DEX file, tagged ValueType.LONG, which FieldInfo builds from a
 * LongEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class LongValue extends ElementValue
{
    private final long value;

    public LongValue(long value)
    {
        super(ValueType.LONG);
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }
}
