/*
 * Reports battery, memory, CPU and power-save readings for the app's own process. The constructor
 * looks up the process id. onStart registers a battery-change receiver; its first broadcast stores
 * level, temperature and voltage, unregisters the receiver and runs collectAttributes.
 * collectAttributes builds the attribute set from those stored values plus live reads. onStop
 * removes any receiver still registered and flushes the attributes.
 */
package com.talratia.taz.scanner;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import com.talratia.sensing.Logger;

public final class PerformanceScanner extends BaseScanner {
	
	private static String name = "PerformanceScanner";
	private SystemServices scanContext = null;
	/**
	 * Both onReceive and onStop call unregisterReceiver2; this flag makes whichever call comes
	 * second do nothing.
	 */
	private boolean receiverRegistered = false;
	/**
	 * These three stay -1 until a battery broadcast is received.
	 */
	private int batteryLevel = -1;
	private int batteryVoltage = -1;
	private int batteryTemperature = -1;
	/**
	 * A one-element array because getProcessMemoryInfo takes an array of pids. It stays -1 when
	 * the lookup fails, and readCpuUsage then searches the output of top for "-1".
	 */
	private int[] pids = { -1 };
	
	private BroadcastReceiver batteryReceiver;

	public PerformanceScanner(SystemServices scanContext)
	{
		this.scanContext = scanContext;
		// Below Jelly Bean this object is never filled, so the pid stays -1.
		ActivityManager.RunningAppProcessInfo memoryState = new ActivityManager.RunningAppProcessInfo();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				// getMyMemoryState is static, so it is invoked with a null receiver. It fills
				// memoryState, including this process's pid.
				final Method method = ActivityManager.class.getMethod("getMyMemoryState", new Class[]
				{
					ActivityManager.RunningAppProcessInfo.class 
				});
				method.invoke(null, new Object[]
				{
					memoryState 
				});
				pids[0] = memoryState.pid;
			} catch (NoSuchMethodException ex) {
				Logger.debug("failure to get current memory state. NoSuchMethodException.");
			} catch (NullPointerException ex) {
				Logger.debug("failure to get current memory state. NullPointerException.");
			} catch (SecurityException securityException) {
				Logger.debug("SecurityException.");
			}catch (Exception e) {
				Logger.debug("failure to get current memory state.");
			}
		}
		
		this.batteryReceiver = new BroadcastReceiver() {

			@Override
			public final void onReceive(Context context, Intent intent) {
				PerformanceScanner.this.batteryLevel = intent.getIntExtra("level", -1);
				PerformanceScanner.this.batteryTemperature = intent.getIntExtra("temperature", -1);
				PerformanceScanner.this.batteryVoltage = intent.getIntExtra("voltage", -1);
				// Unregistering before collecting means only the first broadcast after onStart
				// leads to a collection.
				PerformanceScanner.this.unregisterReceiver2();
				// This runs on the thread that delivers the broadcast, so the top command in
				// readCpuUsage runs there too.
				PerformanceScanner.this.collectAttributes();
			}
		};
		
	}
	
	// Reads the CPU column of this process's line from the output of "top".
	private String readCpuUsage()
	{
		Runtime runtime = Runtime.getRuntime();
		// Returned unchanged when top fails or when no line starts with the pid.
		String cpu = "-0-";
		try {
			Process process = runtime.exec("top -n 1");
			InputStream inputstream = process.getInputStream();
			InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
			BufferedReader reader = new BufferedReader(inputstreamreader);
			String line;
			while ((line = reader.readLine()) != null) {
				// Example: "  1234  3% S ..." is trimmed and split on runs of spaces into ["1234",
				// "3%", "S", ...], so with pid 1234 the result is "3%".
				String[] values = line.trim().split("[ ]+");
				if (values[0].equalsIgnoreCase(String.valueOf(pids[0]))) {
					cpu = values[1];
					break;
				}
			}
			reader.close();
			process.destroy();
		} catch (Exception e) {
			Logger.error("Unable to execute top command  " + e.getMessage());
		}
		return cpu;
	}
	
	/**
	 * The flag is cleared before the call. Even when unregisterReceiver throws
	 * IllegalArgumentException, which is logged, later calls return at once.
	 */
	private synchronized void unregisterReceiver2() {
		if (this.receiverRegistered)
		{
			this.receiverRegistered = false;
			try {
				this.scanContext.getContext().unregisterReceiver(this.batteryReceiver);
			} catch (IllegalArgumentException ex) {
				Logger.error("Failure to unregister receiver: " + ex.getMessage());
			}
		}
		
	}


	public final void collectAttributes() {
		
		super.resetAttributes();
		BatteryManager bm = scanContext.getBatteryManager();
		ActivityManager am = scanContext.getActivityManager();
		int batteryCurrent = -1;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Method method = BatteryManager.class.getMethod("isCharging", new Class[] {});
				// Reached by reflection; any failure, including the unboxing cast, is logged and
				// this attribute is left out.
				super.putAttribute("isCharging", (boolean) method.invoke(bm));
			} catch (Exception e) {
				Logger.error("putAttribute: failure to get battery isCharging status.   " + e.getMessage());
			}
		}
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Class[] parameterTypes = new Class[] {int.class};
			try {
			    Method method = BatteryManager.class.getMethod("getIntProperty", parameterTypes);
			    batteryCurrent = (int)method.invoke(bm, BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
			} catch (Exception e) {
			    Logger.error("putAttribute: failure to get current battery status.  (batteryCurrent + batteryPower) " + e.getMessage());
			}
		}
		
		// Stays -1 below Lollipop or when the property read fails, and is Integer.MIN_VALUE where
		// the property is not supported. In those cases neither current nor power is reported.
		if (batteryCurrent != -1 && batteryCurrent != Integer.MIN_VALUE) {
			
			super.putAttribute("batteryCurrent", batteryCurrent);
			// Long arithmetic, divided last. Example: current 500000 and voltage 4200 give
			// 500000 * 4200 / 1000000 = 2100.
			super.putAttribute("batteryPower", (int) ((long) batteryCurrent * this.batteryVoltage / 1000000));

		}
		
		// These three are reported on every run, as -1 when no broadcast has set them.
		super.putAttribute("batteryVoltage", this.batteryVoltage);
		super.putAttribute("batteryLevel", this.batteryLevel);
		super.putAttribute("batteryTemp", this.batteryTemperature);

		//memsize
		Debug.MemoryInfo[] meminfo = am.getProcessMemoryInfo(this.pids);
		if (meminfo.length > 0) {
			// meminfo[0] belongs to pids[0], the only pid passed.
			super.putAttribute("memoryTotalPSS", meminfo[0].getTotalPss());
		}else {
				Logger.error("putAttribute: Failure to add memoryTotalPSS attribute");
		}
		// Stored as the text taken from top, or "-0-" when the pid is not found.
		super.putAttribute("cpuUsage", readCpuUsage());
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			PowerManager pm = scanContext.getPowerManager();
			try {
				Method method = PowerManager.class.getMethod("isPowerSaveMode", new Class[] {});
				// Reached through reflection like isCharging; a failure drops only this attribute.
				super.putAttribute("isPowerSaveMode", (boolean) method.invoke(pm));
			} catch (Exception e) {
				Logger.error("putAttribute: failure to get isPowerSaveMode status.   " + e.getMessage());
			}
		}
	}
	
	@Override
	public final String getName2() {
		return name;
	}

	@Override
	protected final void onStart() {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state soon after registering, without waiting for a change.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		scanContext.getContext().registerReceiver(this.batteryReceiver, filter);
		this.receiverRegistered = true;
	}
	
	@Override
	protected final void onStop() {
		// The receiver is removed before the flush, so no collection starts after it. If no
		// broadcast arrived, this scanner's receiver never triggered collectAttributes.
		unregisterReceiver2();
		flushAttributes();
	}
}
