/*
 * A RiskItem subclass whose no-argument constructor passes the superclass the string "tasupdate"
 * along with the risk_tasupdate_* string and drawable resources. CREATOR lets Android rebuild an
 * instance from a Parcel.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.talratia.securebrowser.R;

public class TasUpdateRiskItem extends RiskItem {
	/**
	 * createFromParcel uses the protected constructor, which hands the Parcel on to RiskItem;
	 * newArray only allocates an array of the given size.
	 */
	public static final Parcelable.Creator<TasUpdateRiskItem> CREATOR = new Parcelable.Creator<TasUpdateRiskItem>() {
		@Override
		public final TasUpdateRiskItem createFromParcel(Parcel source) {
			return new TasUpdateRiskItem(source);
		}
		@Override
		public final TasUpdateRiskItem[] newArray(int size) {
			return new TasUpdateRiskItem[size];
		}
	};

	public TasUpdateRiskItem() {
		super("tasupdate", R.string.risk_tasupdate_title, R.string.risk_tasupdate_description, R.string.risk_tasupdate_help,
				R.string.risk_tasupdate_good, R.string.risk_tasupdate_bad, R.string.risk_tasupdate_good_action,
				R.string.risk_tasupdate_bad_action, R.drawable.risk_tasupdate_good, R.drawable.risk_tasupdate_bad);
	}

	protected TasUpdateRiskItem(Parcel in) {
		super(in);
	}
}
