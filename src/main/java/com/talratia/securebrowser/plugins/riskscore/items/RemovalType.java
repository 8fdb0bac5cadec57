/*
 * Turns a removal cookie, a '|'-separated string whose first field names a removal type, into the
 * matching subclass. create trims the cookie, splits it at each '|' and the spaces around it, and
 * instantiates the registered classes in turn. The first class whose typeKey equals the first
 * field receives the remaining fields through init. Subclasses supply init and remove and add
 * their own fields to the parcel after the type key. Bad input is logged and gives null instead of
 * an exception.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public abstract class RemovalType implements Parcelable {
	/**
	 * Classes tried by create, in order; each needs a no-argument constructor that create can call
	 * and that sets typeKey.
	 */
	private static final ArrayList<Class<? extends RemovalType>> registeredTypes = new ArrayList<Class<? extends RemovalType>>();
	
	static {
		registeredTypes.add(PackageRemoval.class);
	}
	
	protected String typeKey;
	public static final Parcelable.Creator<RemovalType> CREATOR = new Parcelable.Creator<RemovalType>() {
		@Override
		public final RemovalType createFromParcel(Parcel source) {
			return null;
		}
		@Override
		public final RemovalType[] newArray(int size) {
			return new RemovalType[size];
		}
	};
	
	public static RemovalType create(String removalCookie) {
		RemovalType ret = null;
		if (removalCookie == null) {
			Log.e("RemovalType", "create: null removalCookie");
			return null;
		}
		removalCookie = removalCookie.trim();
		if (removalCookie.equals("")) {
			Log.e("RemovalType", "create: empty removalCookie");
			return null;
		}
		// "package | a.b" splits into ["package", "a.b"]; split drops trailing empty fields.
		String[] params = Pattern.compile("\\s*\\|\\s*").split(removalCookie);

		for (Class<? extends RemovalType> removalClass : registeredTypes) {
			try		{
				// A fresh instance is made only to read its typeKey; on a match that same instance
				// is initialised and returned, and a reflection failure is printed before the next
				// class is tried.
				ret = removalClass.newInstance();
				if (ret.typeKey.equals(params[0])) {
					String[] initParams = Arrays.copyOfRange(params, 1, params.length);
					// A matching type whose init rejects the fields ends the search with null;
					// later types are not tried.
					if (!ret.init(initParams)) {
						Log.e("RemovalType", String.format("create: init failed for type=%s, params=%s", params[0], Arrays.toString(initParams)));
						return null;
					}
					return ret;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		Log.e("RemovalType", "create: no suitable type for removalCookie=" + removalCookie);
		return null;
	}

	protected RemovalType(String typeKey) {
		this.typeKey = typeKey;
	}
	
	/**
	 * Subclass parcel constructors call this first, so typeKey is read before their own fields.
	 */
	protected RemovalType(Parcel in) {
		typeKey = in.readString();
	}
	
	protected abstract boolean init(String[] params);
	
	public abstract void remove(Context context);
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(typeKey);
	}

	@Override
	public String toString() {
		return typeKey;
	}
}
