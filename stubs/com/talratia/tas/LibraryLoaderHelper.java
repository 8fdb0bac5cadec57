/*
 * Stand-in for the TAS SDK's native library loader (the TAS SDK is not available). It loads
 * libraries with System.loadLibrary; a library that is missing is logged and never throws.
 */
package com.talratia.tas;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LibraryLoaderHelper {
    public static boolean sNativeLibraryHackWasUsed = false;

    private static final List<String> libsList = new ArrayList<String>();

    public static synchronized void AddToLibsList(String[] libs) {
        for (String lib : libs)
            if (!libsList.contains(lib))
                libsList.add(lib);
    }

    public static boolean LoadNativeLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Log.w("TAZ", "native library " + name + " not loaded: " + e.getMessage());
            return false;
        }
    }

    public static void deleteWorkaroundLibrariesAsynchronously(Context context) {
        // The stand-in copies no workaround libraries, so there is nothing to delete.
        Log.d("TAZ", "no workaround libraries for " + libsList);
    }
}
