/*
 * A RiskItem subclass whose no-argument constructor passes the superclass the string "root" along
 * with the risk_rooted_* string and drawable resources. CREATOR lets Android rebuild an instance
 * from a Parcel.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.talratia.securebrowser.R;

public class RootedRiskItem extends RiskItem {
	/**
	 * Both creator methods go through the protected Parcel constructor, which leaves all the
	 * reading to RiskItem.
	 */
	public static final Parcelable.Creator<RootedRiskItem> CREATOR = new Parcelable.Creator<RootedRiskItem>() {
		@Override
		public final RootedRiskItem createFromParcel(Parcel source) {
			return new RootedRiskItem(source);
		}
		@Override
		public final RootedRiskItem[] newArray(int size) {
			return new RootedRiskItem[size];
		}
	};

	public RootedRiskItem() {
		super("root", R.string.risk_rooted_title, R.string.risk_rooted_description, R.string.risk_rooted_help,
				R.string.risk_rooted_good, R.string.risk_rooted_bad, R.string.risk_rooted_good_action,
				R.string.risk_rooted_bad_action, R.drawable.risk_rooted_good, R.drawable.risk_rooted_bad);
	}

	protected RootedRiskItem(Parcel in) {
		super(in);
	}
}
