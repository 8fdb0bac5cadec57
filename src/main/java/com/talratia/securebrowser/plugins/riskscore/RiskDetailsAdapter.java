/*
 * Adapter for the risk details list. It lays out one header row, one standard row per alert of the
 * current risk, and a closing footer row, and delegates creation and binding to RiskRowView.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

/**
 * risk details list adapter
 */
public final class RiskDetailsAdapter extends BaseAdapter {

    // list row types
    static final int HEADER_ROW = 0;
    /**
     * Footer is the row after the last alert, where the enable switch sits.
     */
    static final int FOOTER_ROW = 1;
    static final int STANDARD_ROW = 2;
    static final int LAST_ROW = STANDARD_ROW;

    // current risk
    RiskItem risk;

    // host activity
    private FragmentActivity activity;

    public RiskDetailsAdapter(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final int getViewTypeCount() {
        // Three view types (header, footer, standard), since the type constants run from 0 to
        // LAST_ROW.
        return LAST_ROW+1;
    }

    @Override
    public final int getItemViewType(int position) {
        int lastRowIndex = risk.getAlertCount()+1;
        // With 3 alerts, lastRowIndex is 4: position 0 is the header, 1 to 3 are standard rows and
        // 4 is the footer.
        return (position == 0) ? HEADER_ROW : (position == lastRowIndex) ? FOOTER_ROW : STANDARD_ROW;
    }

    @Override
    public final int getCount() {
        // Two extra rows for the header and footer; with no risk the list is empty.
        return (risk != null) ? risk.getAlertCount()+2 : 0;
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(int position, View oldView, ViewGroup viewGroup) {
        RiskRowView ret;
        if (oldView instanceof RiskRowView){
            ret = (RiskRowView)oldView;
            // alertIndex is position minus one, so the header gets -1 and the footer gets the
            // alert count.
            ret.bind(risk, position-1);
        }
        else {
            ret = RiskRowView.create(activity, getItemViewType(position), risk, position-1);
        }
        return ret;
    }
}
