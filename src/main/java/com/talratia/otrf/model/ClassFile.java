package com.talratia.otrf.model;

import com.talratia.otrf.loader.ReadOptions;

import org.jf.dexlib2.dexbacked.DexBackedClassDef;
import org.jf.dexlib2.dexbacked.DexBackedDexFile;
import org.jf.dexlib2.util.DexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed DEX file: its string table (the entries), its bytes and its class definitions.
 */
public class ClassFile
{
    private final DexBackedDexFile dex;

    public ClassFile(DexBackedDexFile dex)
    {
        this.dex = dex;
    }

    /**
     * Throws when the bytes do not start with a DEX header.
     */
    public ClassFile(ReadOptions options, byte[] bytes)
    {
        DexUtil.verifyDexHeader(bytes, 0);
        this.dex = new DexBackedDexFile(options.getOpcodes(), bytes);
    }

    /**
     * The stream must support mark/reset.
     */
    public static ClassFile fromStream(ReadOptions options, InputStream in) throws IOException
    {
        return new ClassFile(DexBackedDexFile.fromInputStream(options.getOpcodes(), in));
    }

    public int getEntryCount()
    {
        return dex.getStringSection().size();
    }

    public String getStringAt(int index)
    {
        return dex.getStringSection().get(index);
    }

    public byte[] getBytes()
    {
        return dex.getBuffer().getBuf();
    }

    public List<ClassInfo> getClasses()
    {
        List<ClassInfo> classes = new ArrayList<>();
        for (DexBackedClassDef classDef : dex.getClasses())
        {
            classes.add(new ClassInfo(classDef));
        }
        return classes;
    }
}
