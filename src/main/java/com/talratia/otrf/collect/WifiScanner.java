/*
 * Finds the scan result for the access point the device is connected to by matching the current
 * BSSID against the Wi-Fi manager's latest scan results, and reports its capability string. Each
 * failed step logs a reason and returns null.
 */
package com.talratia.otrf.collect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Iterator;

public final class WifiScanner extends ResultBase
{

    private static ScanResult findCurrentNetwork(Context context)
    {
        WifiManager wifimanager = (WifiManager)context.getSystemService("wifi");
        if (wifimanager == null)
        {
            Log2.logError("No WifiManager could be found. Does this device not have wifi?");
            return null;
        }
        WifiInfo connectionInfo = wifimanager.getConnectionInfo();
        if (connectionInfo == null)
        {
            Log2.logError("No information about current wifi could be found");
            return null;
        }
        String bssid = connectionInfo.getBSSID();
        if (bssid == null)
        {
            Log2.logError("No wifi network detected");
            return null;
        }
        if (wifimanager.getScanResults() == null)
        {
            Log2.logError("No Wifi networks could be detected. Report this");
            return null;
        }
        // The scan results are fetched again here. A BSSID missing from them means the connection
        // changed or the access point was not in the last scan, and the method then returns null.
        for (Iterator<ScanResult> iterator = wifimanager.getScanResults().iterator(); iterator.hasNext();)
        {
            ScanResult scanresult = iterator.next();
            if (bssid.equals(scanresult.BSSID))
                return scanresult;
        }

        Log2.logDebug("The wifi network was disconnected while gathering it's state");
        return null;
    }

    /**
     * Logs the BSSID, SSID and capabilities before returning the capability string unchanged.
     */
    private static String getCapabilities(ScanResult scanresult)
    {
        Log2.logInfo(String.format("wifi: %s::%s capabilities: %s", new Object[] {
            scanresult.BSSID, scanresult.SSID, scanresult.capabilities
        }));
        return scanresult.capabilities;
    }
}
