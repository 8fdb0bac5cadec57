/*
 * Stand-in for the natives of com.talratia.sensing.NativeBridge (the TAS SDK's libtaz is not
 * available): b() and b(long) are the native work run on the Java thread that startNativeThread
 * starts. Each run is counted and logged through android.util.Log with the thread it ran on.
 */
package com.talratia.nativestub;

import android.util.Log;

import com.talratia.sensing.NativeBridge;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeBridge.class)
public class ShadowNativeBridge {
    private static final AtomicInteger runs = new AtomicInteger();

    /** Returns how many native runs this one makes, counting all calls of b() and b(long). */
    @Implementation
    public static int b() {
        int run = runs.incrementAndGet();
        Log.i("TAZ", "native b() run " + run + " on " + Thread.currentThread().getName());
        return run;
    }

    /** Returns the argument's low 32 bits plus the run number. */
    @Implementation
    public static int b(long argument) {
        int run = runs.incrementAndGet();
        Log.i("TAZ", "native b(" + argument + ") run " + run + " on " + Thread.currentThread().getName());
        return (int) argument + run;
    }
}
