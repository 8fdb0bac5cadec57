/*
 * Holds one string value for a SupportStatus and asks its owner to refresh only when that value
 * really changes.
 */
package com.talratia.securebrowser.gui;

public final class OnOffStatus extends SupportStatus.StatusSource
{
    private String value;

    public OnOffStatus()
    {
        value = "";
    }

    public OnOffStatus (String defValue)
    {
        value = defValue;
    }

    @Override
    public final String getValue()
    {
        return value;
    }

    public final void setValue (String newValue)
    {
        // The comparison ignores case, so "ON" after "on" triggers nothing; newValue must not be
        // null, and the source must already be added to an owner.
        if (newValue.compareToIgnoreCase(value) != 0)
        {
            value = newValue;
            notifyChanged();
        }
    }
}
