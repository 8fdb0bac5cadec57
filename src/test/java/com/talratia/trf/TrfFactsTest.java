/*
 * Robolectric tests of the facts the library reports: international URL hosts converted to ASCII
 * and back, the device id chosen by the READ_PHONE_STATE grant, the screen diagonal, the app
 * language, the APK path and data folder, the debug flag, a missing asset, and shell command and
 * process results. Several checks call a public helper and the matching static method of
 * DeviceInfo, reached by reflection through deviceInfo, and expect both to give the same answer.
 */
package com.talratia.trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talratia.otrf.collect.DeviceInfo;
import com.talratia.trf.utils.LanguageUtils;
import com.talratia.trf.utils.urlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** URLs, device and app facts, assets, language, permissions and shell. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrfFactsTest {
	private Application context;

	@Before
	public void setUp() {
		// Robolectric sets up a new application for each test, so permission grants from one test
		// do not carry into the next.
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Invokes the first declared DeviceInfo method with this name, with no receiver, so it must be
	 * static; overloads are not told apart, and one whose parameters do not fit the arguments
	 * makes invoke throw.
	 */
	static Object deviceInfo(String name, Object... args) throws Exception {
		for (Method m : DeviceInfo.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void urlWithInternationalHostGoesToAsciiAndBack() {
		// Only the host is converted to punycode; the path and query keep their non-ASCII
		// characters, and toUnicode converts just the host back.
		String ascii = urlUtils.toASCII("https://bücher.example/straße?q=ü");
		assertEquals("https://xn--bcher-kva.example/straße?q=ü", ascii);
		assertEquals("https://bücher.example/straße?q=ü", urlUtils.toUnicode(ascii));
	}

	@Test
	public void deviceIdComesFromTelephonyOnlyWithThePermission() throws Exception {
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// This checks the manifest's declared permissions, not the runtime grant that the
		// following steps change.
		assertTrue(ManifestPermission.isPermissionAvailable(context, Manifest.permission.READ_PHONE_STATE));
		assertFalse(ManifestPermission.isPermissionAvailable(context, Manifest.permission.CAMERA));

		// With the grant denied, both helpers fall back to Build.SERIAL even though telephony has
		// an id set.
		shadowOf(context).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		assertFalse(RuntimePermission.checkPermission(context, Manifest.permission.READ_PHONE_STATE));
		assertEquals(Build.SERIAL, system.get_device_id(context));
		assertEquals(Build.SERIAL, deviceInfo("getDeviceIdOrFallback", context));

		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("356938035643809", system.get_device_id(context));
		assertEquals("356938035643809", deviceInfo("getDeviceIdOrFallback", context));
	}

	@Test
	@Config(qualifiers = "fr-rFR-w360dp-h640dp-xxhdpi")
	public void deviceAppAssetAndLanguageFacts() throws Exception {
		// 1080 x 1920 pixels at 480 dpi: 2.25 x 4 inches
		assertEquals(4.589, system.get_screen_size(context), 0.01);
		// The public helper and DeviceInfo must give the same diagonal, to within rounding.
		assertEquals(system.get_screen_size(context), (double) deviceInfo("getScreenDiagonalInches", context), 1e-9);
		assertEquals("fr", LanguageUtils.GetAppLanguageCode(context));

		assertEquals(context.getApplicationInfo().sourceDir, app.get_apk_path(context, context.getPackageName()));
		// A package that is not installed gives an empty string instead of an exception.
		assertEquals("", app.get_apk_path(context, "com.example.not.installed"));
		assertEquals(context.getApplicationInfo().dataDir, app.get_app_folder(context));
		assertFalse(app.is_debug_mode(context));

		assets reader = new assets();
		// A missing asset gives an empty array, and the error code is then read from the same
		// reader.
		assertEquals(0, reader.get_asset(context, "no/such/asset.txt").length);
		assertEquals(ErrorStatus.ERR_CODE_GENERAL, reader.get_last_error_code());
	}

	@Test
	public void shellCommandsAndProcesses() throws Exception {
		// shell_command reports whether the command succeeded: listing "/" succeeds, and listing a
		// missing folder fails.
		assertTrue(system.shell_command("ls /"));
		assertFalse(system.shell_command("ls /no/such/folder"));
		assertTrue(system.shell_process("sleep 1"));
		assertFalse(system.shell_process("true")); // it has ended by the time it is checked
		// 200 kB on stdout and nothing on stderr
		Future<Boolean> large = Executors.newSingleThreadExecutor().submit(() -> system.shell_command("head -c 200000 /dev/zero"));
		// The timeout makes the test fail instead of hanging if reading large output blocks.
		assertTrue(large.get(20, TimeUnit.SECONDS));
		// DeviceInfo's isValidIdentifier and isValidNumber give the same results as shell_command
		// and shell_process for the same commands.
		assertTrue((boolean) deviceInfo("isValidIdentifier", "ls /"));
		assertFalse((boolean) deviceInfo("isValidIdentifier", "no-such-command-here"));
		assertTrue((boolean) deviceInfo("isValidNumber", "sleep 1"));
	}
}
