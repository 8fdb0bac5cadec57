/*
 * Static helpers that query the package manager and file system for paths and facts about an
 * installed app: its APK location, data and native-library folders, first install time, debug
 * flag, the WebView native library file, and XML parsers for resources of any package. Each helper
 * returns an empty string, -1, 0 or null on failure and logs through log rather than throwing,
 * except where the XML helper declares IOException and XmlPullParserException.
 */
package com.talratia.trf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class app extends ErrorStatus{

	app(){
	}
	
	/**
	 * app_name is a package name; the result is the APK's sourceDir, or an empty string if the
	 * package is not installed.
	 */
	public static String get_apk_path(Context context,String app_name){
		
		String res = "";
		
		PackageManager pm = context.getPackageManager();
	    ApplicationInfo ai;
	    
		try {
			ai = pm.getApplicationInfo(app_name, 0);
		} catch (Exception e) {
			log.logError("error getting package name " + e.getMessage());
			return res;
		}
	    res = ai.sourceDir;
		return res;
	}
	
    /**
     * Get the app folder on external storage, creating it if missing
     * @param context
     * @param subfolder optional subfolder, ignored when empty
     */
	public static String get_app_external_storage_folder(Context context,String subfolder){
		
		String res = "";
		
		String app_name = context.getPackageName();
		// Example: package "com.x.y" with subfolder "logs" gives "<external root>/com.x.y/logs";
		// subfolder must be non-null, and an empty one gives the package folder.
		res = get_external_storage_folder() + "/" + app_name;
		
		if (subfolder.isEmpty() == false){
			res += "/" + subfolder;
		}
		
		File myNewFolder = new File(res);
		// The mkdirs result is not checked, so the path is returned even when the folder could not
		// be created.
		myNewFolder.mkdirs();
		return res;
	}
	
	public static long get_app_first_install_date(Context context){
		
	    long res = -1;
	    
		try {
			res = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
		} catch (Exception e) {
			log.logError("Error getting package info: " + e.getMessage());
		}
		    
		// firstInstallTime is in milliseconds, so this yields seconds; on failure res stays -1 and
		// -1/1000 truncates to 0, so callers see 0 rather than -1.
		return res/1000;
	}
	
	/**
     * Get app folder
     * @param context
     */
	public static String get_app_folder(Context context){
		
		String res = "";
		
		PackageManager pm = context.getPackageManager();
	    ApplicationInfo ai;
	    
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			log.logError("error getting package name " + e.getMessage());
			return res;
		}
		
	    res = ai.dataDir;
		return res;
	}
	
	/**
     *  get the folder for the native SO libraries
     * @param context
     */
	public static String get_app_native_libs_folder(Context context){
		
		String res = "";
		
		PackageManager pm = context.getPackageManager();
	    ApplicationInfo ai;
	    
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			log.logError("error getting package name " + e.getMessage());
			return res;
		}
		
	    res = ai.nativeLibraryDir;
		return res;
	}
	
	private static String get_external_storage_folder(){
		
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * Returns the full path of libwebviewchromium.so inside the WebView package's native-library
	 * folder, or null when the package is missing or the file does not exist.
	 */
	public static String get_web_view_native_lib_path(Context context){

	    PackageManager pm = context.getPackageManager();
	    ApplicationInfo ai = null;
	    
	    String webViewApk = "com.google.android.webview";
        Resources resources = Resources.getSystem();
        // The system resource config_webViewPackageName, when present (id != 0), overrides the
        // hard-coded default package name.
        int id = resources.getIdentifier("config_webViewPackageName",
                "string", "android");
        if (id != 0) {
        	webViewApk = resources.getString(id);
        }
        
        try {
			 ai = pm.getApplicationInfo(webViewApk, 0);
		} catch (NameNotFoundException e) {
			log.logInfo("error getting app info " + e.getMessage());
		}
	
		if (ai != null){
			
		   String path = ai.nativeLibraryDir +  "/libwebviewchromium.so";
		   
		   ai.nativeLibraryDir = path;
		   
		   File f = new File(path);
		   
		   if (true == f.exists()){
			   return path;
		   }
		}
		
		return null;
	}
	
	/**
	 * Builds an XML pull parser for a file inside another package, chosen by path prefix. The
	 * manifest and res/ paths other than res/raw are compiled XML and go through
	 * openXmlResourceParser; res/raw files are looked up by resource id and parsed as plain
	 * streams; assets/ files are opened from the package's AssetManager. The result is null for an
	 * unknown package, a missing raw resource or any other path. The input streams opened here are
	 * handed to the parser and not closed by this method.
	 */
	public static XmlPullParser get_xml_pull_for_resource(Context ctx,String package_name, String res_path) throws IOException, XmlPullParserException {
		
		XmlPullParser parser = null;
		Resources res = null;
		PackageManager pm = ctx.getPackageManager();
		
		boolean isManifest = false;
		String orig_path = res_path;
		
		if (res_path.startsWith("/")) {
			// A leading slash is stripped so "/AndroidManifest.xml" and "AndroidManifest.xml"
			// match the same checks.
			res_path = res_path.substring(1);
		}
		
		if (res_path.equals("AndroidManifest.xml")) {
			isManifest = true;
		} else if (res_path.startsWith("res")) {
			// Checks for "/raw" right after "res": "res/xml/prefs.xml" is treated as compiled XML,
			// while "res/raw/data.xml" is not.
			isManifest = !res_path.startsWith("/raw", 3);
		} 
		    
		
		try {
			res = pm.getResourcesForApplication(package_name);
		} catch (NameNotFoundException e) {
			log.logInfo("Could not find package: " + package_name);
			return parser;
		}
		
		int id;
		if (isManifest) {
			parser = res.getAssets().openXmlResourceParser(res_path);
		} else if (res_path.startsWith("res/raw")) {
			// Drops the "res/" prefix and the file extension, so "res/raw/config.xml" becomes
			// "raw/config", a type/name pair resolved with a null type argument.
			id = res.getIdentifier(res_path.substring(4, 
															res_path.lastIndexOf(46)), null, package_name);
			if (id == 0) {
				log.logError("Could not find resource: "
						+ orig_path);
			} else {
				InputStream inputStream = res.openRawResource(id);
				XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
				parser = xmlFactoryObject.newPullParser();
				parser.setInput(inputStream, null);
			}
		} else if (res_path.startsWith("assets/")) {
			// substring(7) removes "assets/", since AssetManager paths are relative to the assets
			// root.
			InputStream inputStream = res.getAssets().open(res_path.substring(7));
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			parser = xmlFactoryObject.newPullParser();
			parser.setInput(inputStream, null);
		} else { // anything else is invalid.
			log.logInfo("Invalid xml filename: " + orig_path);
		}
	

		return parser;
		
	}
	     
	public static boolean is_debug_mode(Context ctx) {
	      // True when the debuggable flag bit is set in this app's ApplicationInfo.
	      return (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
}
