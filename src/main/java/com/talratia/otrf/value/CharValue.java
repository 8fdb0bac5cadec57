/*
 * A char constant from a DEX file, tagged ValueType.CHAR, which FieldInfo builds from a
 * CharEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class CharValue extends ElementValue
{
    private final char value;

    public CharValue(char value)
    {
        super(ValueType.CHAR);
        this.value = value;
    }

    public char getValue()
    {
        return value;
    }
}
