/*
 * A RiskItem subclass whose no-argument constructor passes the superclass the string "uptodate"
 * along with the risk_uptodate_* string and drawable resources. CREATOR lets Android rebuild an
 * instance from a Parcel.
 */
package com.talratia.securebrowser.plugins.riskscore.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.talratia.securebrowser.R;

public class UpToDateRiskItem extends RiskItem {
	/**
	 * createFromParcel uses the protected constructor, which leaves all the reading of the Parcel
	 * to RiskItem.
	 */
	public static final Parcelable.Creator<UpToDateRiskItem> CREATOR = new Parcelable.Creator<UpToDateRiskItem>() {
		@Override
		public final UpToDateRiskItem createFromParcel(Parcel source) {
			return new UpToDateRiskItem(source);
		}
		@Override
		public final UpToDateRiskItem[] newArray(int size) {
			return new UpToDateRiskItem[size];
		}
	};

	public UpToDateRiskItem() {
		super("uptodate", R.string.risk_uptodate_title, R.string.risk_uptodate_description, R.string.risk_uptodate_help,
				R.string.risk_uptodate_good, R.string.risk_uptodate_bad, R.string.risk_uptodate_good_action,
				R.string.risk_uptodate_bad_action, R.drawable.risk_uptodate_good, R.drawable.risk_uptodate_bad);
	}

	protected UpToDateRiskItem(Parcel in) {
		super(in);
	}
}
