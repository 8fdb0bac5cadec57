package com.talratia.trf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class RuntimePermission  extends ErrorStatus {
	
	// support RT permissions for API 23 and later
	
	public static boolean checkPermission(Context context, String permission){
		
		boolean res = true;
		
		// Below API 23 permissions are granted at install time, so true is returned without any
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Integer permissionCheck = PackageManager.PERMISSION_DENIED;
			
			try {
				// checkSelfPermission is looked up by reflection; on failure the permission is assumed granted
				Method method = Context.class.getMethod("checkSelfPermission", new Class[] {String.class});
				permissionCheck = (Integer)method.invoke(context, new Object[] {permission});
				// permissionCheck is an Integer compared with an int, so it unboxes and compares
				// values.
				if (permissionCheck != PackageManager.PERMISSION_GRANTED){
					res = false;
				}
			} catch (NoSuchMethodException | IllegalArgumentException
					| IllegalAccessException | InvocationTargetException e) {
			}
					
	    } 
	    
		return res;
						
	}	

}
