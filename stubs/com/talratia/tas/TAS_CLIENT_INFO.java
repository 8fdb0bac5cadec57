/* Stand-in for the TAS SDK's client description (the TAS SDK is not available). */
package com.talratia.tas;

public class TAS_CLIENT_INFO {
    String clientId, clientKey, vendorId;

    public void setClientId(String clientId) { this.clientId = clientId; }

    public void setClientKey(String clientKey) { this.clientKey = clientKey; }

    public void setVendorId(String vendorId) { this.vendorId = vendorId; }
}
