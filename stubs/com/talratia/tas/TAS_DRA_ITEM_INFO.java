/* Stand-in for the TAS SDK's risk assessment item (the TAS SDK is not available). */
package com.talratia.tas;

public class TAS_DRA_ITEM_INFO {
    int itemValue;
    String[] itemDetails;

    /** 0 when the item is good, else bad. */
    public int getItemValue() { return itemValue; }

    /** What the item found, e.g. the package names of the malware apps. */
    public String[] getItemDetails() { return itemDetails; }
}
