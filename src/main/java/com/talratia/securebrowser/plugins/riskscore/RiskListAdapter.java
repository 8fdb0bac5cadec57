/*
 * Adapter for the main risk list that reads its rows straight from the plugin's risk list, held
 * through a weak reference. Every row is a RiskView rebound to the risk at its position.
 * loadValues refreshes the plugin's list synchronously and then tells the list view to rebuild,
 * and findRisk maps a risk id back to its position.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * risk items list adapter
 */
public final class RiskListAdapter extends BaseAdapter{

    // plugin reference class
    WeakReference<RiskScorePlugin> pluginRef;

    // context
    Context context;

    // constructor
    public RiskListAdapter(RiskScorePlugin plugin, Context context) {
        // Every read goes through the weak reference, so the plugin must still be reachable while
        // the list is shown.
        super();
        this.context = context;
        pluginRef = new WeakReference<>(plugin);
    }

    // get risk from list
    public final RiskItem getRisk(int position) {
        return getRisks().get(position);
    }

    // get plugin list
    final ArrayList<RiskItem> getRisks(){
        return pluginRef.get().risks;
    }

    @Override
    public final int getCount() {
        return getRisks().size();
    }

    @Override
    public final Object getItem(int position) {
        return getRisk(position);
    }

    @Override
    public final long getItemId(int position) {
        RiskItem item = getRisks().get(position);
        // The id is the hash of the risk's id string, so a row keeps its id across refreshes while
        // its risk id stays the same.
        return item.getId().hashCode();
    }

    @Override
    public final View getView(int i, View oldView, ViewGroup viewGroup) {
        RiskView ret;
        if (oldView instanceof RiskView){
            ret = (RiskView)oldView;
        }
        else{
            ret = new RiskView(context);
        }
        ret.setRisk(getRisk(i));
        return ret;
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are skipped because the framework's observable rejects null with an
        // exception.
        if (observer != null){
            super.unregisterDataSetObserver(observer);
        }
    }

    // reload the risks at once
    public final void loadValues() {
        // Runs on the calling thread, so the caller's thread performs the SDK query.
        new RefreshRunnable(this).run();
    }

    public final String getRiskId(int position) {
        return getRisk(position).getId();
    }

    // position of the risk with this id, or -1
    public final int findRisk(String riskId) {
        ArrayList<RiskItem> risks = getRisks();
        // Linear scan in list order; the first match wins.
        for (int i = 0; i < risks.size(); i++) {
            if (risks.get(i).getId().equals(riskId)) {
                return i;
            }
        }
        return -1;
    }
}
