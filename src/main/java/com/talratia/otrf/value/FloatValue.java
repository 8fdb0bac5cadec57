/*
 * A float constant from a DEX file, tagged ValueType.FLOAT, which FieldInfo builds from a
 * FloatEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class FloatValue extends ElementValue
{
    private final float value;

    public FloatValue(float value)
    {
        super(ValueType.FLOAT);
        this.value = value;
    }

    public float getValue()
    {
        return value;
    }
}
