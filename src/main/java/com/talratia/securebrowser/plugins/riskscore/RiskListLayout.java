/*
 * Vertical layout that stacks the risk details header above a list that fills the rest of the
 * space. setAdapter feeds both from one RiskDetailsAdapter.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talratia.securebrowser.R;

/**
 * risk details list layout
 */
public final class RiskListLayout extends LinearLayout {

    private RiskHeaderView header;
    private ListView list;

    public RiskListLayout(Context context) {
        super(context);

        setOrientation(VERTICAL);
        header = new RiskHeaderView(context);
        header.setBackgroundResource(R.drawable.risk_details_list_header);
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        list = new ListView(context);
        list.setBackgroundResource(R.drawable.risk_details_list_bg);
        // A transparent cache hint lets the list background drawable show while scrolling.
        list.setCacheColorHint(Color.TRANSPARENT);
        list.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The transparent divider acts as a 25-pixel gap between rows.
        list.setDividerHeight(25);
        addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void setAdapter(RiskDetailsAdapter adapter) {
        // The header reads adapter.risk directly, so the adapter's risk must be set before this
        // call.
        header.setRisk(adapter.risk);
        list.setAdapter(adapter);
    }
}
