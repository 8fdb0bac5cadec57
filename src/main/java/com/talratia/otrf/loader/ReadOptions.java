package com.talratia.otrf.loader;

import org.jf.dexlib2.Opcodes;

/**
 * How a DEX file is read: the mode is the Android API level whose instruction set decodes the code.
 */
public final class ReadOptions
{
    private final Opcodes opcodes;

    public ReadOptions(int mode)
    {
        opcodes = Opcodes.forApi(mode);
    }

    public Opcodes getOpcodes()
    {
        return opcodes;
    }
}
