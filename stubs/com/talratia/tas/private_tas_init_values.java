/* Stand-in for the TAS SDK's private init values (the TAS SDK is not available). */
package com.talratia.tas;

public class private_tas_init_values {
    String tag;

    public void setTag(String tag) { this.tag = tag; }
}
