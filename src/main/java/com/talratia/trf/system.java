package com.talratia.trf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.talratia.trf.utils.ShellUtils;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class system extends ErrorStatus {
	final static String TAG = "TRF";
	final static String DEFAULT_DEVICE_ID = "123456789012345";

	/**
	 * Returns null unless READ_PHONE_STATE is both granted at runtime and declared in the
	 * manifest, or when there is no telephony service.
	 */
	private static String get_system_device_id(Context context)
	{
		String deviceId = null;
		if (RuntimePermission.checkPermission(context,  Manifest.permission.READ_PHONE_STATE))
		{
			if (ManifestPermission.isPermissionAvailable(context, Manifest.permission.READ_PHONE_STATE))
			{
				TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
				if (telephonyManager != null) {
					deviceId = telephonyManager.getDeviceId();
				}
			}
		}
		
		return deviceId;

	}

	/**
	 * SUPPORTED_ABIS is ordered by preference, so element 0 is the primary ABI. Older releases
	 * only have CPU_ABI.
	 */
	@SuppressLint("InlinedApi")
	public static String get_cpu_abi_as_string()
	{
		// Since with L version android has support for more than one ABI
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return Build.SUPPORTED_ABIS[0];
		else
			return Build.CPU_ABI;
	}
	
	/**
	 * Never returns null. It tries the telephony ID, then the build serial, then
	 * DEFAULT_DEVICE_ID, so several devices can end up with the same default ID.
	 */
	public static String get_device_id(Context context)
	{
		String device_id = get_system_device_id(context);
		if (device_id != null) {
			log.logDebug("Device ID - " + device_id);
		}
		else {
			// Second chance. Device does not support getDeviceId()
			device_id = getBuildSerial();
			if (device_id != null) {
				log.logDebug("Device Serial No. - " + device_id);
			}
			else {
				// Fall back to a fixed default ID
				log.logDebug("Device ID - using default");
				device_id = DEFAULT_DEVICE_ID;
			}
		}
		
		return device_id;
	}
	
	public static int get_api_level()
	{
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Build.SERIAL exists only from GINGERBREAD on. The null returned below that level makes
	 * get_device_id use the default ID.
	 */
	public static String getBuildSerial()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return Build.SERIAL;
		else
			return null;
	}
	
	public static String get_random_uuid()
	{
		return UUID.randomUUID().toString();
	}		
	
	
	/**
	 * Gives the diagonal in inches from pixel counts and physical DPI. Example: 1080x1920 at 480
	 * dpi gives 2.25 and 4.0 inches, so about 4.59.
	 */
	public static double get_screen_size(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        
        // Calculate actual screen size in inches: square root of width^2 + height^2, each divided by DPI
        float x = dm.widthPixels/dm.xdpi;
        float y = dm.heightPixels/dm.ydpi;
        double screenInches = Math.sqrt(x*x+y*y);
        
        return screenInches;
	}

	///<summary>Get device release version
	///</summary>        
	///<returns>A String holding the version</returns>        		
	public static String get_platform_release()
	{
		return Build.VERSION.INCREMENTAL;
	}

	///<summary>Get platform version as string
	///</summary>        
	///<returns>A String with the version</returns>        		
	public static String get_platform_version_as_string()
	{
		return Build.VERSION.RELEASE;
	}
	
	///<summary>Gets time zone in minutes from UTC
	///</summary>        
	///<returns>A Time Zone value as int</returns>        		
	public static int get_time_zone()
	{
		TimeZone tz = TimeZone.getDefault();
		Date now = new Date();
		// Takes the offset at the current instant, so daylight saving time is included. Example:
		// 19800000 ms becomes 330 minutes.
		long milliSec = tz.getOffset(now.getTime());
		
		// Let's return time difference in minutes
		return (int)milliSec/1000/60;
	}

	///<summary>Gets a string that represents WebView version
	///</summary>        
	///<returns>A Version string</returns>        		
	public static String get_webview_version_as_string(Context context)
	{
		// Stays null when the WebView package is not installed.
		String webview_verion = null;

		
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = pm.getPackageInfo("com.google.android.webview", 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d("TAZ", "Could not find webview package");
		}
		if (packageInfo != null) {
			Log.d("TAZ", "Webview VersionCode: " + packageInfo.versionCode + ", VersionName: " + packageInfo.versionName);
			webview_verion = packageInfo.versionName;
		}
		return webview_verion;
	}

	///<summary>Send shell command as OS command
	///</summary>        
	///<param name="command">a command to be executed
	///</param>   
	///<returns>true if there are no errors</returns>        		
	public static boolean shell_command(String command) {
        boolean retCode = false;
    	try {
    		retCode = ShellUtils.runCommand(command);
    	}
        catch (Exception e) {
        	// if there are any errors - return false
		}
    	
    	return retCode;
    }	

	///<summary>Check if the process started by a command is still running
	///</summary>        
	///<param name="process_name">a command to be executed
	///</param>   
	///<returns>true if process is running</returns>        		
	public static boolean shell_process(String process_name) {
		boolean isRunning = false;
		try {
			isRunning = ShellUtils.isProcessRunning(process_name);
		}
        catch (Exception e) {
            // if there are any errors - return false
		}
		
		return isRunning;
	}
}
