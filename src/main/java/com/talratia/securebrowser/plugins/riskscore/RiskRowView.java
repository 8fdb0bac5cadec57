/*
 * Base row for the risk details list that stores its row type, context and bound risk. The static
 * factory picks the concrete row class and binds it, and subclasses extend bind to fill their own
 * views.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

/**
 * base view for risk rows
 */
@SuppressLint("ViewConstructor")
public class RiskRowView extends RelativeLayout {

    // row type
    protected int type;

    // row risk item
    protected RiskItem risk;

    // UI context
    protected Context context;

    public RiskRowView(Context theContext, int rowType) {
        super(theContext);
        context = theContext;
        type = rowType;
    }

    public static RiskRowView create(FragmentActivity context, int type, RiskItem risk, int alertIndex) {
        RiskRowView ret;
        switch (type){
            case RiskDetailsAdapter.HEADER_ROW:
                // Only the header row type gets a title row; footer and standard types both use
                // the action row.
                ret = new RiskTitleRowView(context, type);
                break;
            default:
                ret = new RiskActionRowView(context, type);
        }
        // New rows are bound at once, so a view returned by create always has a risk.
        ret.bind(risk, alertIndex);
        return ret;
    }

    public void bind(RiskItem riskItem, int alertIndex){
        // Subclasses call this first so the stored risk is current before their listeners read it.
        risk = riskItem;
    }
}
