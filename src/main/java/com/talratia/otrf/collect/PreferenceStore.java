/*
 * Reads and writes single int and string values in a named SharedPreferences file opened in
 * private mode, one file per prefsName.
 */
package com.talratia.otrf.collect;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceStore extends ResultBase
{

    /**
     * A missing key gives -1, which callers cannot tell apart from a stored -1.
     */
    private static int getIntPref(Context context, String key, String prefsName)
    {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, -1);
    }

    private static String getStringPref(Context context, String key, String prefsName)
    {
        // A missing key gives the empty string.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void putIntPref(Context context, String key, int value, String prefsName)
    {
        // commit writes the change to storage synchronously before returning.
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static void putStringPref(Context context, String key, String value, String prefsName)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
