package com.talratia.securebrowser.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.log;

/**
 * Helper to load images from various sources and handle density properly
 *
 */
public final class ImageLoader {
	
	/**
	 * Holds either a decoded bitmap or a drawable resource id.
	 */
	private static final class ImageHolder {
		public Bitmap bitmap; 
		public int resId;
	}
	
	/**
	 * Loads an image from a section in the configuration system or from resource
	 * @param target the image view receiving the loaded image
	 * @param section the configuration section holding the images
	 * @param name the image name in the configuration system
	 * @param defaultResId a default image to use when all else fails
	 */
	public static void showImage(ImageView target, String section, String name, int defaultResId) {
		// A null or empty name leaves the view unchanged. Even defaultResId is not applied.
		if (null != name && name.length() > 0) {
			Context context = target.getContext();
			// pick a density suffix that is appended to the image name in the configuration
			int density = 240; // default to hdpi
			// Stays at 240 (hdpi) when there is no window manager or default display.
			WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (null != wmgr && null != wmgr.getDefaultDisplay()) {
				DisplayMetrics metrics = new DisplayMetrics();
				wmgr.getDefaultDisplay().getMetrics(metrics);
				density =  metrics.densityDpi;
			}
			String densityId = "";
			// Densities other than these four get no suffix, so only the plain name is tried.
			switch (density) {
			case DisplayMetrics.DENSITY_LOW:
				densityId = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				densityId = "mdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				densityId = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				densityId = "xhdpi";
				break;
			}
			
			// The suffix goes before the first dot. Example: "logo.png" at 320 dpi becomes
			// "logo_xhdpi.png". A name without a dot keeps no suffix.
			String densityName = name;
	        if (densityId.length() > 0)
            	densityName = String.format(name.replaceFirst( "\\.", "_%s." ),densityId);
			
			ImageHolder holder = new ImageHolder();
			// The density-specific entry is tried first, then the plain name.
			byte[] imageData = natives.getConfigBinaryValue(section, densityName);
			if(imageData!=null)
				log.logDebug("OK trying to get image from configuration ("+densityName+") returned "+imageData.length);
			// fall back to the original name
			if (imageData == null) {
				imageData = natives.getConfigBinaryValue(section, name);
				if(imageData!=null)
					log.logDebug("OK trying to get image from configuration ("+name+") returned "+imageData.length);
			}
			if (imageData != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// decodeByteArray returns null for data it cannot decode, which falls through to
				// the resource lookup.
				holder.bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, opts);
			}
			else{
				log.logDebug("could not find image from config for - " + name  + " or for " + densityName);
			}

			// try to load from app resources if still not set
			if (null == holder.bitmap) {
				// The resource name drops the extension and any directory. Example: "img/logo.png"
				// gives "logo". A slash at index 0 is kept.
				int dot = name.indexOf(".", name.lastIndexOf("/") + 1);
				String actual_name = name;
				if (dot > 0)
					actual_name = name.substring(0, dot);
				int lastSlash = name.lastIndexOf("/");
				if (lastSlash > 0)
					actual_name = actual_name.substring(lastSlash+1);
				Resources res = context.getResources();
				// getIdentifier returns 0 when nothing matches.
				int id = res.getIdentifier(actual_name, "drawable", context.getPackageName());
				log.logDebug("Trying to get image from app resources resulted with id "+id+" for org_name:"+name+" and actual_name:"+actual_name);
				holder.resId = id;
			}

			// final handling of image
			if (holder.resId > 0)
				target.setImageResource(holder.resId);
			else if (holder.bitmap != null)
				target.setImageBitmap(holder.bitmap);
			else if (defaultResId > 0)
				target.setImageResource(defaultResId);
		}
	}
}
