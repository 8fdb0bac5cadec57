package com.talratia.otrf.model;

/**
 * Where a method's instructions lie in the DEX file: start offset and end offset (exclusive).
 */
public class CodeRange
{
    private final long start;
    private final long end;

    CodeRange(long start, long end)
    {
        this.start = start;
        this.end = end;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }
}
