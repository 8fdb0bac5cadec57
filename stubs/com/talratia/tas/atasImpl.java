/*
 * Stand-in for the TAS SDK's initialisation (the TAS SDK and its libtaz are not available).
 * Initialisation succeeds when the client id, key and vendor are given.
 */
package com.talratia.tas;

import android.content.Context;
import android.util.Log;

public class atasImpl {
    /** Error code for a missing client id, key or vendor. */
    public static final int TAS_ERR_BAD_CLIENT_INFO = -2;

    static Context context;

    public static int TasInitializeImpl(Context ctx, TAS_CLIENT_INFO info, int flags, boolean debug,
                                        private_tas_init_values values) {
        if (info == null || isEmpty(info.clientId) || isEmpty(info.clientKey) || isEmpty(info.vendorId)) {
            Log.e("TAZ", "TasInitialize: client id, key and vendor are required");
            return TAS_ERR_BAD_CLIENT_INFO;
        }
        context = ctx.getApplicationContext();
        Log.i("TAZ", "TasInitialize: client " + info.clientId + ", vendor " + info.vendorId
                + ", tag " + (values == null ? null : values.tag));
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
