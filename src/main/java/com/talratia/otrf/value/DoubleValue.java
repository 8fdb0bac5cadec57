/*
 * A double constant from a DEX file, tagged ValueType.DOUBLE, which FieldInfo builds from a
 * DoubleEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class DoubleValue extends ElementValue
{
    private final double value;

    public DoubleValue(double value)
    {
        super(ValueType.DOUBLE);
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }
}
