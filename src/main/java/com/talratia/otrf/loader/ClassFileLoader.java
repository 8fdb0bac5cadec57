package com.talratia.otrf.loader;

import com.talratia.otrf.model.ClassFile;

import org.jf.dexlib2.DexFileFactory;

import java.io.File;
import java.io.IOException;

/**
 * Loads the DEX model from a .dex file, or from the classes.dex of an APK.
 */
public final class ClassFileLoader
{
    public static ClassFile load(File file, int mode) throws IOException
    {
        return new ClassFile(DexFileFactory.loadDexFile(file, new ReadOptions(mode).getOpcodes()));
    }
}
