/*
 * A Button styled for the scan action: scan_button background, white 20 dp text and 30 px side
 * padding.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;

import com.talratia.securebrowser.R;

public final class ScanButton extends Button {

	public ScanButton(Context context) {
		super(context);
		setBackgroundResource(R.drawable.scan_button);
		setTextColor(0xffffffff);
		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		setPadding(30, 0, 30, 0);
	}

}
