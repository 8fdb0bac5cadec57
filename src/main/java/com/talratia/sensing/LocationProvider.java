package com.talratia.sensing;

import android.location.Location;

/**
 * A source of single location fixes: connect, then getLocation, then disconnect.
 */
public interface LocationProvider
{
    Location getLocation(int timeout) throws InterruptedException;

    boolean connect();

    boolean disconnect();
}
