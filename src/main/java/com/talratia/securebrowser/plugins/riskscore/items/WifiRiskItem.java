/*
 * A RiskItem subclass whose no-argument constructor passes the superclass the string "wifi" along
 * with the risk_wifi_* string and drawable resources. CREATOR lets Android rebuild an instance
 * from a Parcel.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.talratia.securebrowser.R;

public class WifiRiskItem extends RiskItem {
	/**
	 * createFromParcel uses the protected constructor, which leaves reading the Parcel to
	 * RiskItem.
	 */
	public static final Parcelable.Creator<WifiRiskItem> CREATOR = new Parcelable.Creator<WifiRiskItem>() {
		@Override
		public final WifiRiskItem createFromParcel(Parcel source) {
			return new WifiRiskItem(source);
		}
		@Override
		public final WifiRiskItem[] newArray(int size) {
			return new WifiRiskItem[size];
		}
	};

	public WifiRiskItem() {
		super("wifi", R.string.risk_wifi_title, R.string.risk_wifi_description, R.string.risk_wifi_help,
				R.string.risk_wifi_good, R.string.risk_wifi_bad, R.string.risk_wifi_good_action,
				R.string.risk_wifi_bad_action, R.drawable.risk_wifi_good, R.drawable.risk_wifi_bad);
	}

	protected WifiRiskItem(Parcel in) {
		super(in);
	}
}
