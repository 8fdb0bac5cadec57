package com.talratia.taz.scanner;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.telephony.TelephonyManager;

import com.talratia.sensing.Logger;

/**
 * The Connectivity scanner collects the following attributes:
 * <ul>
 * <li>isWifiEnabled is true, if Wi-Fi is turned on.
 * <li>isSsidHidden is true, if service set identifier (SSID) is hidden.
 * <li>RSSI is the received signal strength indicator. Signal strength is measured in dBm
 * (decibels reference to one milliwatt).
 * <li>isNfcEnabled is true, if the Near Field Communication (NFC) adapter is turned on.
 * <li>DataState indicates the current device data connection state, which is one of
 *     {@link TelephonyManager#DATA_DISCONNECTED}.
 *     {@link TelephonyManager#DATA_CONNECTING}.
 *     {@link TelephonyManager#DATA_CONNECTED}.
 *     {@link TelephonyManager#DATA_SUSPENDED}.
 * <li>phoneType, which is any of the CDMA_TYPE or GSM_TYPE:
 *     {@link TelephonyManager#PHONE_TYPE_CDMA}.
 *     {@link TelephonyManager#PHONE_TYPE_GSM}.
 *     {@link TelephonyManager#PHONE_TYPE_NONE}.
 * </ul>
 */
public final class ConnectivityScanner extends BaseScanner {

  /** The name of the connectivity scanner. */
  private static String tag = "ConnectivityScanner";

  /** Access to system services. */
  private SystemServices services = null;

  /**
   * Creates a new ConnectivityScanner.
   * @param services Access to system services.
   */
  public ConnectivityScanner(SystemServices services) {
    this.services = services;
  }

  /**
   * Collects the current connectivity state.
   */
  private void collectConnectivityState() {
    // Each start begins from an empty attribute set, so values from a previous run never carry
    // over.
    super.resetAttributes();

    WifiManager wifiManager = services.getWifiManager();

    super.putAttribute("isWifiEnabled", wifiManager.isWifiEnabled());
    // Hidden-SSID and RSSI are added only while Wi-Fi is on and connection info is available.
    // Otherwise those keys are absent rather than defaulted.
    if (wifiManager.isWifiEnabled()) {
      WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo != null) {
    	super.putAttribute("isSsidHidden", wifiInfo.getHiddenSSID());
        super.putAttribute("RSSI", wifiInfo.getRssi());
      } else {
        Logger.debug("putAttribute: wifiInfo is null. isSsidHidden, SSID, RSSI  attributes will not be added");
      }
    }

    NfcManager nfcManager = services.getNfcManager();
    NfcAdapter adapter = nfcManager.getDefaultAdapter();
    // A device without an NFC adapter gets a null adapter here and is reported as NFC disabled.
    super.putAttribute("isNfcEnabled", (adapter != null) && adapter.isEnabled());

    TelephonyManager telephonyManager = services.getTelephonyManager();
    // DataState and phoneType are stored as the raw TelephonyManager integer constants.
    super.putAttribute("DataState", telephonyManager.getDataState());
    super.putAttribute("phoneType", telephonyManager.getPhoneType());
  }

  /**
   * @return The name of this scanner.
   */
  @Override
  public String getName2() {
    return tag;
  }

  /**
   * Called when the scanner starts; collects the current connectivity state.
   */
  @Override
  protected void onStart() {
    collectConnectivityState();
  }

  /**
   * This scanner does not need to do anything specific on stop, since the scanner does not
   * register for any (receiver) events.
   */
  @Override
  protected void onStop() {
    // Attributes gathered in onStart reach the sink only here, when the scanner stops.
    flushAttributes();
  }
}
