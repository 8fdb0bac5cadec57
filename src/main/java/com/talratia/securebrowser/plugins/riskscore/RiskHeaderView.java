/*
 * Fixed-height horizontal header showing a risk's icon and bold title, with a small spacer on the
 * left. Sizes come from density-independent values converted to pixels once in the constructor,
 * and setRisk fills in the content.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

/**
 * details dashboard header
 */
@SuppressLint("ViewConstructor")
public final class RiskHeaderView extends LinearLayout {

    private TextView titleView;
    private ImageView icon;
    private int iconSize, height;

    public RiskHeaderView(Context context) {
        super(context);
        setClickable(false);
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Density scaling: at density 2.0 the icon is 80 pixels square and the header 96 pixels
        // tall.
        iconSize = Math.round(d.density * 40.0f);
        height = Math.round(d.density * 48.0f);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        View left = new View(context);
        // A 6-pixel-wide, zero-height view acts as a left margin before the icon.
        addView(left, 6, 0);

        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Caps the drawable's size as well as the view's, so large icons are scaled down to fit.
        icon.setMaxHeight(iconSize);
        icon.setMaxWidth(iconSize);
        addView(icon, iconSize, iconSize);

        titleView = new TextView(context);
        titleView.setPadding(8, 0, 0, 0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setLines(1);
        titleView.setTextColor(Color.BLACK);
        addView(titleView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured normally first, then the header's own height is forced to the
        // fixed value whatever the content needs.
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    public final void setRisk(RiskItem risk) {
        icon.setImageDrawable(risk.getIcon());
        titleView.setText(risk.getTitle());
    }
}
