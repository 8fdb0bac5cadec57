/*
 * A string constant from a DEX file, tagged ValueType.STRING, holding the text of a
 * StringEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class StringValue extends ElementValue
{
    private final String value;

    public StringValue(String value)
    {
        super(ValueType.STRING);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
