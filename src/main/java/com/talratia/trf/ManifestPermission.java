/*
 * Checks whether this app's own manifest requests a permission. It reads the package's
 * requested-permission list and compares each entry by exact string equality. This reflects only
 * what the manifest declares, not whether the permission is currently granted.
 */
package com.talratia.trf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class ManifestPermission extends ErrorStatus {
	
	public static boolean isPermissionAvailable(final Context context, String permission) {
		   
		boolean result = false;
		PackageInfo packageInfo = null;
		
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			} catch (NameNotFoundException e) {
				// The app's own package should always resolve, but if the lookup fails the answer
				// is false.
				return result;
			}
		
		String[] permissions = packageInfo.requestedPermissions;
		// null when the manifest requests no permissions
		if (permissions == null) {
			return result;
		}
		
		for (String p : permissions){
			// The loop stops at the first match; without the break, a later non-matching entry
			// would overwrite a true result.
			result = p.equals(permission);
		    if(result) {
		        break;
		    }
		}
		return result;  
		}

}
