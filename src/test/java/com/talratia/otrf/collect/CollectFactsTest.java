/*
 * Calls preference storage, SIM facts and the Wi-Fi security lookup reflectively by method name,
 * the way native code reaches them, inside a Robolectric application. Each test takes the
 * application context from setUp, arranges shadow state on the phone or Wi-Fi manager, then passes
 * that context as the first argument through call. The SIM test relies on the order of its
 * permission changes: phone state is denied first, then granted, then coarse location is added.
 */
package com.talratia.otrf.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Preferences, SIM facts and the current Wi-Fi network's security, called as JNI does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectFactsTest {
	private Application context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Searches only the class's own declared methods, not inherited ones, and invokes the first
	 * whose name matches, whatever its parameter types or visibility; with an overloaded name the
	 * pick depends on the order getDeclaredMethods returns.
	 */
	static Object call(Class<?> cls, String name, Object... args) throws Exception {
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				// The receiver is null, so only static methods can be reached this way; an
				// instance method would throw.
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void preferencesAreStoredAndReadBack() throws Exception {
		call(PreferenceStore.class, "putIntPref", context, "runs", 5, "trf_prefs");
		call(PreferenceStore.class, "putStringPref", context, "user", "ann", "trf_prefs");
		assertEquals(5, call(PreferenceStore.class, "getIntPref", context, "runs", "trf_prefs"));
		assertEquals("ann", call(PreferenceStore.class, "getStringPref", context, "user", "trf_prefs"));
		// Absent keys read back as -1 for ints and as an empty string for strings, not null.
		assertEquals(-1, call(PreferenceStore.class, "getIntPref", context, "missing", "trf_prefs"));
		assertEquals("", call(PreferenceStore.class, "getStringPref", context, "missing", "trf_prefs"));
	}

	@Test
	public void simFactsNeedThePhonePermission() throws Exception {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSimOperator("31026");
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1234, 7);
		phone.setCellLocation(cell);
		phone.setSimSerialNumber("8901260000000000000");
		phone.setSubscriberId("310260000000001");

		// Without READ_PHONE_STATE the lookup gives an empty string even though the shadow holds
		// an operator.
		shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("", call(TelephonyInfo.class, "getSimOperatorAndLac", context, true));

		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("31026", call(TelephonyInfo.class, "getSimOperatorAndLac", context, true));
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// With coarse location also granted, the GSM cell's LAC is appended to the operator, so
		// "31026" and 1234 give "310261234"; passing false leaves the LAC off.
		assertEquals("310261234", call(TelephonyInfo.class, "getSimOperatorAndLac", context, true));
		assertEquals("31026", call(TelephonyInfo.class, "getSimOperatorAndLac", context, false));
		assertEquals("8901260000000000000", call(TelephonyInfo.class, "getSimSerialNumber", context));
		assertEquals("310260000000001", call(TelephonyInfo.class, "getSubscriberId", context));
	}

	/**
	 * Fills only BSSID, SSID and capabilities, the three values that the assertions and the logged
	 * line below depend on.
	 */
	private static ScanResult network(String bssid, String ssid, String capabilities) {
		ScanResult result = new ScanResult();
		result.BSSID = bssid;
		result.SSID = ssid;
		result.capabilities = capabilities;
		return result;
	}

	@Test
	public void currentWifiNetworkSecurity() throws Exception {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:02");
		shadowOf(wifi).setConnectionInfo(info);
		shadowOf(wifi).setScanResults(Arrays.asList(
				network("aa:bb:cc:dd:ee:01", "Cafe", "[ESS]"),
				network("aa:bb:cc:dd:ee:02", "Home", "[WPA2-PSK-CCMP][ESS]")));

		// The current network is the scan entry whose BSSID equals the connection's, which is the
		// second entry here.
		Object current = call(WifiScanner.class, "findCurrentNetwork", context);
		assertEquals("[WPA2-PSK-CCMP][ESS]", call(WifiScanner.class, "getCapabilities", current));
		// The lookup also logs the BSSID and SSID joined by "::", followed by the capabilities,
		// and the test matches that exact text.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("wifi: aa:bb:cc:dd:ee:02::Home capabilities: [WPA2-PSK-CCMP][ESS]")));

		// A connected BSSID that is absent from the scan results yields null rather than some
		// other entry.
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:09");
		assertNull(call(WifiScanner.class, "findCurrentNetwork", context));
	}
}
