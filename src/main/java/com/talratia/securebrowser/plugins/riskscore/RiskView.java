/*
 * A fixed-height list row showing one RiskItem: a 6 px spacer, an icon, a bold white title and a
 * scrolling value text whose colour shows whether the item is good. setRisk fills the row from an
 * item, and onMeasure pins the height to 64 dp whatever the children measure.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

public final class RiskView extends LinearLayout {
	private ImageView icon;
	private TextView titleView;
	private TextView valueView;
	private int rowHeight;
	private int iconSize;
	
	public RiskView(Context context) {
		super(context);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setBackgroundResource(R.drawable.risk_view);
		// Empty child 6 px wide and 0 high that acts as a left margin before the icon.
		addView(new View(context), 6, 0);
		
		// Sizes given in dp are scaled to pixels; at density 2.0 the icon is 80 px square and the
		// row 128 px high.
		float density = context.getResources().getDisplayMetrics().density;
		iconSize = Math.round(40 * density);
		rowHeight = Math.round(64 * density);
		
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setMaxHeight(iconSize);
		icon.setMaxWidth(iconSize);
		addView(icon, iconSize, iconSize);
		
		titleView = new TextView(context);
		titleView.setPadding(8, 0, 0, 0);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setLines(1);
		titleView.setTextColor(0xffffffff);
		addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		valueView = new TextView(context);
		valueView.setPadding(6, 0, 0, 0);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		valueView.setTypeface(Typeface.DEFAULT);
		valueView.setLines(1);
		// Selected but not focusable, so the marquee scrolls without taking focus from the list
		// row.
		valueView.setFocusable(false);
		valueView.setSelected(true);
		valueView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		valueView.setSingleLine(true);
		addView(valueView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured normally, and then only the height is replaced by rowHeight.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), rowHeight);
	}
	
	public final void setRisk(RiskItem risk) {
		icon.setImageDrawable(risk.getIcon());
		titleView.setText(risk.getTitle() + ":");
		valueView.setText(risk.getMessage());
		// Good values are grey and bad ones red; the content description states the same good or
		// bad state in words for accessibility services.
		valueView.setTextColor(risk.isGood()? 0xff615c5c : 0xffe11a1a);
		if (risk.isGood()) {
			valueView.setContentDescription("good");
		}
		else {
			valueView.setContentDescription("bad");
		}
	}
}
