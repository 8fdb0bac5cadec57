package com.talratia.otrf.model;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.iface.Annotation;
import org.jf.dexlib2.iface.AnnotationElement;
import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.dexbacked.DexBackedField;
import org.jf.dexlib2.dexbacked.DexBackedMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * One class definition of a DEX file. Names are type descriptors, e.g. "Lcom/example/A;".
 */
public class ClassInfo
{
    private final DexBackedClassDef classDef;

    ClassInfo(DexBackedClassDef classDef)
    {
        this.classDef = classDef;
    }

    public int getAccessFlags()
    {
        return classDef.getAccessFlags();
    }

    public String getClassName()
    {
        return classDef.getType();
    }

    /**
     * Null for java.lang.Object.
     */
    public String getSuperClassName()
    {
        return classDef.getSuperclass();
    }

    public List<String> getInterfaceNames()
    {
        return classDef.getInterfaces();
    }

    /**
     * Static fields first, then instance fields.
     */
    public List<FieldInfo> getFields()
    {
        List<FieldInfo> fields = new ArrayList<>();
        for (DexBackedField field : classDef.getFields())
        {
            fields.add(new FieldInfo(field.getName(), field.getType(), field.getAccessFlags(), field.getInitialValue()));
        }
        return fields;
    }

    /**
     * Each element of each class annotation as a field: its name, the annotation's type, the
     * annotation's visibility as flags, and its value.
     */
    public List<FieldInfo> getAnnotations()
    {
        List<FieldInfo> elements = new ArrayList<>();
        for (Annotation annotation : classDef.getAnnotations())
        {
            for (AnnotationElement element : annotation.getElements())
            {
                elements.add(new FieldInfo(element.getName(), annotation.getType(), annotation.getVisibility(), element.getValue()));
            }
        }
        return elements;
    }

    /**
     * All methods that are not constructors (<init> and <clinit> carry the constructor flag).
     */
    public List<MethodInfo> getMethods()
    {
        return methods(false);
    }

    public List<MethodInfo> getConstructors()
    {
        return methods(true);
    }

    private List<MethodInfo> methods(boolean constructors)
    {
        List<MethodInfo> methods = new ArrayList<>();
        for (DexBackedMethod method : classDef.getMethods())
        {
            if (((method.getAccessFlags() & AccessFlags.CONSTRUCTOR.getValue()) != 0) == constructors)
            {
                methods.add(new MethodInfo(method));
            }
        }
        return methods;
    }
}
