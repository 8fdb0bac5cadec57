/*
 * Gives scanners shared status constants and a public counter and label that a scanner counts as
 * active whenever the counter is nonzero.
 */
package com.talratia.sensing;

public class ScannerBase
{
    /**
     * STATUS_OK is 0 and STATUS_ERROR is -100, so a caller can tell success from failure by
     * comparing against zero.
     */
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -100;

    public int counter = 0;

    public String label = "";

    private String getLabel()
    {
        return label;
    }

    private int getCount()
    {
        return counter;
    }

    private boolean isActive()
    {
        // Any nonzero counter counts as active, including a negative one.
        return 0 != counter;
    }
}
