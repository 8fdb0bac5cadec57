/*
 * A RemovalType for cookies whose first field is "package". init keeps the trimmed package name,
 * and remove opens the system uninstall screen for that package. In a parcel the name follows the
 * base type key, so CREATOR can rebuild the object.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.talratia.securebrowser.log;

public class PackageRemoval extends RemovalType {
	private String packageName;
	public static final Parcelable.Creator<PackageRemoval> CREATOR = new Parcelable.Creator<PackageRemoval>() {
		@Override
		public final PackageRemoval createFromParcel(Parcel source) {
			return new PackageRemoval(source);
		}
		@Override
		public final PackageRemoval[] newArray(int size) {
			return new PackageRemoval[size];
		}
	};

	/**
	 * RemovalType.create instantiates this no-argument form by reflection; it sets the type key to
	 * "package".
	 */
	protected PackageRemoval() {
			super("package");
	}
	
	/**
	 * Reads in the order writeToParcel writes: the type key first, then the package name.
	 */
	protected PackageRemoval(Parcel in) {
		super(in);
		packageName = in.readString();
	}
	
	@Override
	protected final boolean init(String[] params) {
		// Exactly one non-null field is required; "package| com.example.app " gives
		// "com.example.app", while "package|" arrives here with no fields and fails.
		if (params.length != 1 || params[0] == null) {
			return false;
		}
		packageName = params[0].trim();
		if (packageName.equals("")) {
			return false;
		}
		return true;
	}
	
	@Override
	public final void remove(Context context) {
		log.logInfo(String.format("remove: packageName=%s", packageName));
		// On API 17 and later ACTION_UNINSTALL_PACKAGE is sent with an extra asking for removal
		// for all users; earlier releases get ACTION_DELETE with the same package: URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            uninstallIntent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", true);
            context.startActivity(uninstallIntent);
		}
		else {
			Intent packageIntent = new Intent(android.content.Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
			context.startActivity(packageIntent);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(packageName);
	}

	@Override
	public String toString() {
		return String.format("type=%s, packageName=%s", typeKey, packageName);
	}
}
