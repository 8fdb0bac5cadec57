package com.talratia.otrf.loader;

import com.talratia.otrf.model.ClassFile;

import org.jf.dexlib2.DexFileFactory;

import java.io.File;
import java.io.IOException;

/**
 * Loads the DEX model from a .dex file, or from the classes.dex of an APK. An absent file, or one
 * that holds no DEX, gives an IOException.
 */
public final class ClassFileLoader
{
    public static ClassFile load(File file, int mode) throws IOException
    {
        try
        {
            return new ClassFile(DexFileFactory.loadDexFile(file, new ReadOptions(mode).getOpcodes()));
        }
        catch (DexFileFactory.DexFileNotFoundException | DexFileFactory.UnsupportedFileTypeException e)
        {
            throw new IOException(e.getMessage(), e);
        }
    }
}
