/*
 * A type descriptor constant from a DEX file, tagged ValueType.TYPE, holding the text of a
 * TypeEncodedValue.
 */
package com.talratia.otrf.value;

import org.jf.dexlib2.ValueType;

public final class TypeValue extends ElementValue
{
    private final String value;

    public TypeValue(String value)
    {
        super(ValueType.TYPE);
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
