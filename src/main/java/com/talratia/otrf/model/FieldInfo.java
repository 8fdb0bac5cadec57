/*
 * Holds a field's or an annotation element's name, type descriptor, flags and raw dexlib2 encoded
 * value, and turns that value into one of the ElementValue classes on request. ClassInfo fills it
 * in two ways: getFields passes the field's own type and access flags, while getAnnotations passes
 * the annotation's type and puts its visibility in the flags slot. Nothing is converted at
 * construction; each call of getInitialValue reads the stored value again.
 */
package com.talratia.otrf.model;

import com.talratia.otrf.value.BooleanValue;
import com.talratia.otrf.value.ByteValue;
import com.talratia.otrf.value.CharValue;
import com.talratia.otrf.value.DoubleValue;
import com.talratia.otrf.value.ElementValue;
import com.talratia.otrf.value.FloatValue;
import com.talratia.otrf.value.IntValue;
import com.talratia.otrf.value.LongValue;
import com.talratia.otrf.value.ShortValue;
import com.talratia.otrf.value.StringValue;
import com.talratia.otrf.value.TypeValue;

import org.jf.dexlib2.ValueType;
import org.jf.dexlib2.iface.value.BooleanEncodedValue;
import org.jf.dexlib2.iface.value.ByteEncodedValue;
import org.jf.dexlib2.iface.value.CharEncodedValue;
import org.jf.dexlib2.iface.value.DoubleEncodedValue;
import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.iface.value.FloatEncodedValue;
import org.jf.dexlib2.iface.value.IntEncodedValue;
import org.jf.dexlib2.iface.value.LongEncodedValue;
import org.jf.dexlib2.iface.value.ShortEncodedValue;
import org.jf.dexlib2.iface.value.StringEncodedValue;
import org.jf.dexlib2.iface.value.TypeEncodedValue;

/**
 * A field (or annotation element) with its type descriptor, flags and initial value.
 */
public class FieldInfo
{
    private final String name;
    private final String typeName;
    private final int accessFlags;
    /**
     * Kept as dexlib2 gave it and may be null, which getInitialValue returns as null.
     */
    private final EncodedValue initialValue;

    FieldInfo(String name, String typeName, int accessFlags, EncodedValue initialValue)
    {
        this.name = name;
        this.typeName = typeName;
        this.accessFlags = accessFlags;
        this.initialValue = initialValue;
    }

    public String getName()
    {
        return name;
    }

    public String getTypeName()
    {
        return typeName;
    }

    /**
     * For an annotation element this holds the annotation's visibility rather than access flags,
     * because ClassInfo.getAnnotations passes it here.
     */
    public int getAccessFlags()
    {
        return accessFlags;
    }

    /**
     * Null when the field has no initial value. Kinds without a value class (field, method, enum,
     * array, annotation, null, method type/handle) keep only their value type code.
     */
    public ElementValue getInitialValue()
    {
        EncodedValue v = initialValue;
        if (v == null)
            return null;
        // Chooses the value class by the encoded-value type code and casts to the matching dexlib2
        // interface. For example, an IntEncodedValue of 42 gives an IntValue whose getValue is 42
        // and whose getValueType is ValueType.INT. Each call builds a new object.
        switch (v.getValueType())
        {
        case ValueType.BYTE:
            return new ByteValue(((ByteEncodedValue) v).getValue());
        case ValueType.SHORT:
            return new ShortValue(((ShortEncodedValue) v).getValue());
        case ValueType.CHAR:
            return new CharValue(((CharEncodedValue) v).getValue());
        case ValueType.INT:
            return new IntValue(((IntEncodedValue) v).getValue());
        case ValueType.LONG:
            return new LongValue(((LongEncodedValue) v).getValue());
        case ValueType.FLOAT:
            return new FloatValue(((FloatEncodedValue) v).getValue());
        case ValueType.DOUBLE:
            return new DoubleValue(((DoubleEncodedValue) v).getValue());
        case ValueType.STRING:
            return new StringValue(((StringEncodedValue) v).getValue());
        case ValueType.TYPE:
            return new TypeValue(((TypeEncodedValue) v).getValue());
        case ValueType.BOOLEAN:
            return new BooleanValue(((BooleanEncodedValue) v).getValue());
        default:
            // Any other kind keeps only its code, so the contents of an ARRAY value, for instance,
            // cannot be reached from the result.
            return new ElementValue(v.getValueType());
        }
    }
}
