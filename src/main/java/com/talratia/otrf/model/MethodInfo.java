/*
 * Wraps one dexlib2 method for ClassInfo and derives three things from it: the method descriptor,
 * the exception types listed in its Throws annotation, and the byte range its instructions take in
 * the DEX file.
 */
package com.talratia.otrf.model;

import org.jf.dexlib2.dexbacked.DexBackedMethod;
import org.jf.dexlib2.dexbacked.DexBackedMethodImplementation;
import org.jf.dexlib2.dexbacked.instruction.DexBackedInstruction;
import org.jf.dexlib2.iface.Annotation;
import org.jf.dexlib2.iface.AnnotationElement;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.value.ArrayEncodedValue;
import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.iface.value.TypeEncodedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One method of a DEX class.
 */
public class MethodInfo
{
    private final DexBackedMethod method;

    MethodInfo(DexBackedMethod method)
    {
        this.method = method;
    }

    public String getName()
    {
        return method.getName();
    }

    /**
     * For example "(ILjava/lang/String;)V".
     */
    public String getDescriptor()
    {
        StringBuilder descriptor = new StringBuilder("(");
        for (String type : method.getParameterTypes())
        {
            descriptor.append(type);
        }
        return descriptor.append(')').append(method.getReturnType()).toString();
    }

    public int getAccessFlags()
    {
        return method.getAccessFlags();
    }

    /**
     * The exceptions the method declares, kept in DEX by the dalvik.annotation.Throws annotation.
     */
    public List<String> getExceptionNames()
    {
        List<String> names = new ArrayList<>();
        for (Annotation annotation : method.getAnnotations())
        {
            // Only the Throws annotation's elements are read, so a method without one gives an
            // empty list.
            if (!annotation.getType().equals("Ldalvik/annotation/Throws;"))
                continue;
            for (AnnotationElement element : annotation.getElements())
            {
                // Each element's value is cast to an array, and each item of that array is cast to
                // a type value; any other shape throws ClassCastException.
                for (EncodedValue value : ((ArrayEncodedValue) element.getValue()).getValue())
                {
                    names.add(((TypeEncodedValue) value).getValue());
                }
            }
        }
        return names;
    }

    /**
     * File offsets of the method's instructions; null for abstract and native methods.
     */
    public CodeRange getCodeRange()
    {
        DexBackedMethodImplementation implementation = method.getImplementation();
        if (implementation == null)
            return null;
        // A start of -1 marks that no instruction has been seen yet.
        long start = -1;
        long units = 0;
        for (Instruction instruction : implementation.getInstructions())
        {
            // Only the first instruction's offset is kept; each later instruction only adds its
            // length.
            if (start < 0)
                start = ((DexBackedInstruction) instruction).instructionStart;
            units += instruction.getCodeUnits();
        }
        // Code units are 16 bits, so each one takes 2 bytes: const/4 and return take one unit
        // each, which gives end = start + 4. An implementation with no instructions also gives
        // null.
        return start < 0 ? null : new CodeRange(start, start + 2 * units);
    }
}
