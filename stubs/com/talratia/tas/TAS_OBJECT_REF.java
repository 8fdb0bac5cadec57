/* Stand-in for the TAS SDK's object handle holder (the TAS SDK is not available). */
package com.talratia.tas;

public class TAS_OBJECT_REF {
    long value;

    public long get_value() { return value; }
}
