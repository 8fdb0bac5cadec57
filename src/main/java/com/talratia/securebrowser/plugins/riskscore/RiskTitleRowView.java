/*
 * Header row of the risk details list: a title showing the risk's action text with a divider image
 * drawn below it. The row is built once in the constructor, and bind only swaps the text.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

/**
 * title rows
 */
public final class RiskTitleRowView extends RiskRowView {

    private TextView titleView;

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public RiskTitleRowView(Context theContext, int type) {
        super(theContext, type);
        setClickable(false);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        titleView.setTypeface(Typeface.DEFAULT);
        titleView.setTextColor(context.getResources().getColor(R.color.risk_details_title));
        titleView.setPadding(10, 0, 10, 0);
        // A fixed id lets the divider's BELOW rule refer to the title inside this RelativeLayout.
        titleView.setId(1);

        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Top and bottom margins of 25 pixels give the title space above the divider.
        titleParams.setMargins(8, 25, 0, 25);
        titleParams.addRule(ALIGN_PARENT_LEFT);
        titleParams.addRule(ALIGN_TOP);
        addView(titleView, titleParams);

        ImageView divider = new ImageView(context);

        divider.setImageResource(R.drawable.risk_details_divider);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The divider sits under the title view with id 1, so the title's height decides where it
        // is drawn.
        dividerParams.addRule(BELOW, 1);
        addView(divider, dividerParams);
    }

    @Override
    public final void bind(RiskItem riskItem, int alertIndex) {
        super.bind(riskItem, alertIndex);
        // alertIndex is -1 for the header and is not used here.
        titleView.setText(riskItem.getAction());
    }
}
