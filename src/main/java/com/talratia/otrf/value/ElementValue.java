package com.talratia.otrf.value;

/**
 * A constant value of a DEX file, tagged with its DEX encoded-value type code (BYTE 0, SHORT 2,
 * CHAR 3, INT 4, LONG 6, FLOAT 16, DOUBLE 17, STRING 23, TYPE 24, ... BOOLEAN 31).
 */
public class ElementValue
{
    private final int valueType;

    public ElementValue(int valueType)
    {
        this.valueType = valueType;
    }

    public int getValueType()
    {
        return valueType;
    }
}
