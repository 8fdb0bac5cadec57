/*
 * Turns class-file input into a ClassFile model and reads classes, fields, methods and field
 * constant values out of it through small static accessors. A ClassFile comes from one of three
 * parse helpers, which take a stream, a file path or a byte array together with a read mode and
 * return null when parsing fails. Iterators then lead from the ClassFile down to ClassInfo,
 * MethodInfo and FieldInfo. Field initial values are converted to an int or a String, and failures
 * are logged through Log2 and answered with fallback values rather than thrown.
 */
package com.talratia.otrf.collect;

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
import com.talratia.otrf.loader.ClassFileLoader;
import com.talratia.otrf.loader.ReadOptions;
import com.talratia.otrf.model.ClassFile;
import com.talratia.otrf.model.ClassInfo;
import com.talratia.otrf.model.CodeRange;
import com.talratia.otrf.model.FieldInfo;
import com.talratia.otrf.model.MethodInfo;

import org.jf.dexlib2.ValueType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public final class ClassFileReader extends ResultBase
{

    private static int getAccessFlags(ClassInfo classinfo)
    {
        return classinfo.getAccessFlags();
    }

    private static int getEntryCount(ClassFile classfile)
    {
        return classfile.getEntryCount();
    }

    /**
     * Expects the initial value to be an IntValue. A field with no initial value gives -1, and any
     * other value kind fails the cast, is logged and also gives -1. getIntegerConstant accepts
     * every numeric kind instead.
     */
    private static int getIntegerValue(FieldInfo fieldinfo)
    {
        int result = -1;
        try
        {
            ElementValue value = fieldinfo.getInitialValue();
            if (value != null)
            {
                result = ((IntValue) value).getValue();
            }
        } catch (Exception exception)
        {
            Log2.logError("failure to get field integer value: " + exception.getMessage());
        }
        return result;
    }

    private static int getMethodAccessFlags(MethodInfo methodinfo)
    {
        return methodinfo.getAccessFlags();
    }

    /**
     * The stream is wrapped but not closed here, so the caller still owns it. Any exception during
     * parsing is swallowed and the result is null, so callers must check for null before using the
     * ClassFile.
     */
    private static ClassFile parseFromStream(InputStream inputstream, int mode)
    {
        ClassFile classfile = null;
        try
        {
            BufferedInputStream bufferedStream = new BufferedInputStream(inputstream);
            classfile = ClassFile.fromStream(new ReadOptions(mode), bufferedStream);
        }
        catch (Exception exception)
        {
            // unreadable input yields null
        }
        return classfile;
    }

    /**
     * Only IOException from the loader is turned into null. Unchecked exceptions pass through to
     * the caller, unlike the stream and byte-array helpers, which catch every Exception.
     */
    private static ClassFile parseFromFile(String path, int mode)
    {
        File file = new File(path);
        ClassFile classfile = null;
        try
        {
            classfile = ClassFileLoader.load(file, mode);
        }
        catch (IOException exception)
        {
            // unreadable file yields null
        }
        return classfile;
    }

    private static ClassFile parseFromBytes(byte bytes[], int mode)
    {
        ClassFile classfile = null;
        try
        {
            classfile = new ClassFile(new ReadOptions(mode), bytes);
        }
        catch (Exception exception)
        {
            // unreadable input yields null
        }
        return classfile;
    }

    private static String getStringAt(ClassFile classfile, int index)
    {
        return classfile.getStringAt(index);
    }

    private static int getFieldAccessFlags(FieldInfo fieldinfo)
    {
        return fieldinfo.getAccessFlags();
    }

    private static String getClassName(ClassInfo classinfo)
    {
        return classinfo.getClassName();
    }

    private static String getMethodName(MethodInfo methodinfo)
    {
        return methodinfo.getName();
    }

    private static byte[] getBytes(ClassFile classfile)
    {
        return classfile.getBytes();
    }

    /**
     * Widens any numeric or boolean initial value to an int. A missing value, an unknown value
     * type or an exception gives -1, reference-like kinds and NULL give 0, and a boolean gives 1
     * or 0. A stored -1 cannot be told apart from the error result.
     */
    private static int getIntegerConstant(FieldInfo fieldinfo)
    {
        int result = 0;
        try
        {
            ElementValue value = fieldinfo.getInitialValue();
            if (value != null)
            {
                switch (value.getValueType())
                {
                case ValueType.BYTE:
                    return ((ByteValue) value).getValue();

                case ValueType.SHORT:
                    return ((ShortValue) value).getValue();

                case ValueType.CHAR:
                    return ((CharValue) value).getValue();

                case ValueType.INT:
                    return ((IntValue) value).getValue();

                // The cast keeps only the low 32 bits, so 4294967297L becomes 1 and 2147483648L
                // becomes -2147483648.
                case ValueType.LONG:
                    return (int) ((LongValue) value).getValue();

                // Floating values are truncated toward zero, so 2.9 gives 2 and -2.9 gives -2. By
                // the Java cast rules NaN gives 0, and values beyond the int range clamp to
                // Integer.MAX_VALUE or Integer.MIN_VALUE.
                case ValueType.FLOAT:
                    return (int) ((FloatValue) value).getValue();

                case ValueType.DOUBLE:
                    return (int) ((DoubleValue) value).getValue();

                case ValueType.STRING:
                case ValueType.TYPE:
                case ValueType.FIELD:
                case ValueType.METHOD:
                case ValueType.ENUM:
                case ValueType.ARRAY:
                case ValueType.ANNOTATION:
                case ValueType.NULL:
                    // kinds without a numeric form count as 0
                    break;

                case ValueType.BOOLEAN:
                    return ((BooleanValue) value).getValue() ? 1 : 0;

                // Only a value type outside the listed cases reaches here, and it yields -1, the
                // same as a missing value.
                default:
                    result = -1;
                    break;
                }
            } else
            {
                result = -1;
            }
        }
        catch (Exception exception)
        {
            Log2.logError("failure to get field integer value: " + exception.getMessage());
            result = -1;
        }
        return result;
    }

    private static String getSuperClassName(ClassInfo classinfo)
    {
        return classinfo.getSuperClassName();
    }

    private static String getDescriptor(MethodInfo methodinfo)
    {
        return methodinfo.getDescriptor();
    }

    /**
     * Each iterator helper creates a new iterator from the underlying collection, so every call
     * starts at the first element.
     */
    private static Iterator<? extends ClassInfo> getClasses(ClassFile classfile)
    {
        return classfile.getClasses().iterator();
    }

    /**
     * Renders the initial value as text. Numbers, strings, types and booleans go through string
     * concatenation, and the other kinds become their kind name. A missing value, an unmatched
     * type or an exception gives the empty string, which callers cannot distinguish from an empty
     * string constant.
     */
    private static String getStringValue(FieldInfo fieldinfo)
    {
        try
        {
            ElementValue value = fieldinfo.getInitialValue();
            if (value != null)
            {
                switch (value.getValueType())
                {
                case ValueType.BYTE:
                    return "" + ((ByteValue) value).getValue();

                case ValueType.SHORT:
                    return "" + ((ShortValue) value).getValue();

                case ValueType.CHAR:
                    return "" + ((CharValue) value).getValue();

                case ValueType.INT:
                    return "" + ((IntValue) value).getValue();

                case ValueType.LONG:
                    return "" + ((LongValue) value).getValue();

                // Float and double use Java's default formatting, so 1 stored as a float gives
                // "1.0" and large values use exponent form such as "1.0E10".
                case ValueType.FLOAT:
                    return "" + ((FloatValue) value).getValue();

                case ValueType.DOUBLE:
                    return "" + ((DoubleValue) value).getValue();

                case ValueType.STRING:
                    return "" + ((StringValue) value).getValue();

                case ValueType.TYPE:
                    return "" + ((TypeValue) value).getValue();

                // Field, method, enum, array and annotation values are reported only by kind, so
                // their contents are not available here. NULL gives the text NULL rather than the
                // empty string.
                case ValueType.FIELD:
                    return "FIELD";

                case ValueType.METHOD:
                    return "METHOD";

                case ValueType.ENUM:
                    return "ENUM";

                case ValueType.ARRAY:
                    return "ARRAY";

                case ValueType.ANNOTATION:
                    return "ANNOTATION";

                case ValueType.NULL:
                    return "NULL";

                case ValueType.BOOLEAN:
                    return "" + ((BooleanValue) value).getValue();

                default:
                    break;
                }
            }
        }
        catch (Exception exception)
        {
            Log2.logError("failure to get field string value: " + exception.getMessage());
        }
        return "";
    }

    private static Iterator<String> getInterfaceNames(ClassInfo classinfo)
    {
        return classinfo.getInterfaceNames().iterator();
    }

    private static Iterator<String> getExceptionNames(MethodInfo methodinfo)
    {
        return methodinfo.getExceptionNames().iterator();
    }

    /**
     * The start and end helpers both return -1 when the method has no code range, so a caller
     * reading a range should test each end for -1.
     */
    private static long getCodeStartAddress(MethodInfo methodinfo)
    {
        CodeRange range = methodinfo.getCodeRange();
        return range != null ? range.getStart() : -1L;
    }

    private static String getFieldTypeName(FieldInfo fieldinfo)
    {
        return fieldinfo.getTypeName();
    }

    private static Iterator<? extends FieldInfo> getFields(ClassInfo classinfo)
    {
        return classinfo.getFields().iterator();
    }

    private static long getCodeEndAddress(MethodInfo methodinfo)
    {
        CodeRange range = methodinfo.getCodeRange();
        return range != null ? range.getEnd() : -1L;
    }

    private static String getFieldName(FieldInfo fieldinfo)
    {
        return fieldinfo.getName();
    }

    private static Iterator<? extends FieldInfo> getAnnotations(ClassInfo classinfo)
    {
        return classinfo.getAnnotations().iterator();
    }

    private static Iterator<? extends MethodInfo> getMethods(ClassInfo classinfo)
    {
        return classinfo.getMethods().iterator();
    }

    private static Iterator<? extends MethodInfo> getConstructors(ClassInfo classinfo)
    {
        return classinfo.getConstructors().iterator();
    }
}
