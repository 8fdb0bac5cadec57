/*
 * A byte constant from a DEX file, tagged ValueType.BYTE, which FieldInfo builds from a
 * ByteEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class ByteValue extends ElementValue
{
    private final byte value;

    public ByteValue(byte value)
    {
        super(ValueType.BYTE);
        this.value = value;
    }

    public byte getValue()
    {
        return value;
    }
}
