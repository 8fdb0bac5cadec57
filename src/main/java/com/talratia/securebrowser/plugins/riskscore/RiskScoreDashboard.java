/*
 * Shows the risk-score plugin's page: a black vertical layout holding a list of risk items and a
 * scan button, wrapped in a PluginContainer that can cover it with a scan overlay. Tapping a row
 * opens RiskDetailsActivity with that RiskItem in the intent. The button shows the overlay and
 * calls startScan, which runs the single static RefreshTask on a new thread. When the
 * recalculation ends, the task posts message 2 to every registered dashboard Handler; each handler
 * reloads its list, hides its overlay and clears the static refreshing flag. Each view also has
 * its own scheduler that posts message 1 every two minutes to reload values, and changes to the
 * handler list or the flag are made while holding the lock on refresher.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talratia.securebrowser.PluginManager;
import com.talratia.securebrowser.R;
import com.talratia.securebrowser.plugins.PluginFragment;
import com.talratia.securebrowser.plugins.widget.PluginContainer;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;
import com.talratia.securebrowser.whisk_application;
import com.talratia.tas.tas;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class RiskScoreDashboard extends PluginFragment {
	private static final String ARG_PAGER_POSITION = "ARG_PAGER_POSITION";
	
	/**
	 * One task object is shared by every dashboard, so a scan started from any page reaches all
	 * live pages; the object is also the lock for handlers and refreshing.
	 */
	private static RefreshTask refresher = new RefreshTask();
	/**
	 * True from startScan until a scan's result is delivered; it blocks a second concurrent
	 * recalculation and tells a newly built view to show the overlay.
	 */
	private static boolean refreshing = false;
	
	private ScheduledExecutorService scheduler;
	/**
	 * -1 until onCreate reads the argument, and set back to -1 on detach.
	 */
	private int pagerPosition = -1;
	/**
	 * Weak so this fragment does not keep the plugin alive; resolved from the application's plugin
	 * host by pager position.
	 */
	private WeakReference<RiskScorePlugin> pluginRef;
	
	private PluginContainer pluginContainer;
	private ScanButton scanButton;
	private ListView riskList;
	private RiskListAdapter adapter;
	
	/**
	 * Messages are handled on the thread that created the fragment, so the scheduler and scan
	 * threads reach the views only through this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {		
		@Override
		public final void handleMessage(Message msg) {
			// What 1 comes from the two-minute scheduler and only reloads values; what 2 comes
			// from RefreshTask when a scan ends and also hides the overlay and clears the flag.
			switch(msg.what) {
			case 1:
				selectCheckedRisk();
				return;
				
			case 2:
				selectCheckedRisk();
				pluginContainer.hideScanOverlay();
				// Written under the same lock that startScan uses for its check-and-set of the
				// flag.
				synchronized(refresher) {
					refreshing = false;
				}
				return;
				
			default:
				return;
			}
		}
	};
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The pager position selects this plugin from the application's plugin host, and the cast
		// expects a RiskScorePlugin at that index.
		if (getArguments() != null) {
			pagerPosition = getArguments().getInt(ARG_PAGER_POSITION, -1);

			whisk_application app = (whisk_application) getActivity().getApplicationContext();
			PluginManager pluginHost = app.getPluginHost();
			pluginRef = new WeakReference<RiskScorePlugin>((RiskScorePlugin) pluginHost.getPluginByIndex(pagerPosition));
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// The whole view tree is built in code; PluginContainer wraps it and owns the scan
		// overlay.
		pluginContainer = new PluginContainer(activity);
		LinearLayout container_view = new LinearLayout(activity);
		container_view.setOrientation(LinearLayout.VERTICAL);
		container_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container_view.setBackgroundColor(0xff000000);
		riskList = new ListView(activity);
		riskList.setDividerHeight(0);
		// Height 0 with weight 1 makes the list take all the space left above the button.
		riskList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		adapter = new RiskListAdapter(pluginRef.get(), activity);
		riskList.setAdapter(adapter);
		riskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		    	// Disabled so repeat taps are ignored while the details activity starts; onResume
		    	// enables it again.
		    	riskList.setEnabled(false);
		    	RiskItem risk = adapter.getRisk(position);
		    	if (risk != null) {
		    		Intent intent = new Intent(getActivity(), RiskDetailsActivity.class);
		    		// RiskItem is Parcelable, so the item and its props travel in the intent.
		    		intent.putExtra("risk", risk);
		    		getActivity().startActivity(intent);
		    	}
			}
		});
		container_view.addView(riskList);
		
		scanButton = new ScanButton(activity);
		scanButton.setText(R.string.scan_button_title);
		scanButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public final void onClick(View v) {
		    	// The overlay is shown even when startScan returns early because a scan is already
		    	// running; that scan's message 2 hides it.
		    	pluginContainer.showScanOverlay();
				startScan();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		buttonParams.bottomMargin = 10;
		buttonParams.topMargin = 10;
		scanButton.setLayoutParams(buttonParams);
		container_view.addView(scanButton);
		pluginContainer.setContentView(container_view);
		
		
		//load current values and register for scan results
		selectCheckedRisk();
		// The contains check keeps a handler from being added twice, and a scan already running
		// makes the new view show the overlay at once.
		synchronized(refresher) {
			if (!refresher.handlers.contains(refreshHandler)) {
				refresher.handlers.add(refreshHandler);
			}
			if (refreshing) {
				pluginContainer.showScanOverlay();
			}
		}
		// Each view has its own single-thread scheduler, shut down in onDestroyView; 120*1000 ms
		// gives the first tick after two minutes and then one every two minutes.
		scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleAtFixedRate(new Runnable() {
			@Override
			public final void run() {
				refreshHandler.sendEmptyMessage(1);
			}
		}, 120*1000, 120*1000, TimeUnit.MILLISECONDS);
		
		return pluginContainer;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Stopping the ticks and unregistering the handler keep both refresh paths from sending
		// further messages for this view once it is gone.
		if (scheduler != null) {
			scheduler.shutdown();
		}
		synchronized(refresher) {
			if (refresher.handlers.contains(refreshHandler)) {
				refresher.handlers.remove(refreshHandler);
			}
		}
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Dropping the reference lets the plugin be collected when nothing else holds it.
		pagerPosition = -1;
		pluginRef = null;
	}

	@Override
	public final void onResume() {
		super.onResume();
		riskList.setEnabled(true);
	}

	@Override
	public final String getPluginName() {
		return "riskdash";
	}
	
	/**
	 * The position is kept in the arguments bundle so it is available again to onCreate when the
	 * fragment is recreated.
	 */
	static RiskScoreDashboard newInstance(int pagerPosition) {
		RiskScoreDashboard pluginFragment = new RiskScoreDashboard();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGER_POSITION, pagerPosition);
		pluginFragment.setArguments(args);
		return pluginFragment;
	}
	
	
	/**
	 * The check-and-set under the lock lets only one scan run at a time; a call while refreshing
	 * returns without starting a thread.
	 */
	public static void startScan() {
		synchronized(refresher) {
			if (refreshing) {
				return;
			}
			refreshing = true;
		}
		new Thread(refresher).start();
	}

	/**
	 * Reloads the adapter while keeping the checked row: the checked position is turned into a
	 * risk id before the reload and mapped back to a position afterwards. Does nothing until
	 * onCreateView has built the views.
	 */
	private void selectCheckedRisk() {
		if (pluginContainer != null) {
			int checked = riskList.getCheckedItemPosition();
			String riskId = null;
			if (checked != ListView.INVALID_POSITION) {
				//preserve value only if current selection is valid
				riskId = adapter.getRiskId(checked);
			}
			adapter.loadValues();
			//re-select previously checked risk
			if (riskId != null) {
				riskList.setSelection(adapter.findRisk(riskId));
			}
		}
	}

	/**
	 * A fresh thread runs this for each scan; handlers holds the handler of each dashboard view
	 * that is currently built.
	 */
	private static final class RefreshTask implements Runnable {
		ArrayList<Handler> handlers = new ArrayList<Handler>();
		
		/**
		 * Synchronized on this instance, which is the same lock as synchronized(refresher), so the
		 * list cannot change while it is walked.
		 */
		private synchronized void notifyHandlers() {
			for (Handler h: handlers) {
				h.sendEmptyMessage(2);
			}
			// The last dashboard may have unregistered since run() saw it: none is left to clear
			// the flag.
			if (handlers.isEmpty()) {
				refreshing = false;
			}
		}
		
		@Override
		public final void run() {
			// Blocking call into the tas library; a nonzero result is only logged, after handlers
			// have been notified, so the views leave scan mode even when it fails.
			int res = tas.TasDraRecalcRiskAssessment(1);
			if (handlers.size() > 0) {
				//exit scan screen when handlers are available
				notifyHandlers();
			}
			else {
				//exit scan screen as soon as a client is available
				synchronized(refresher) {
					//if a client appeared during recalc
					if (handlers.size() > 0) {
						notifyHandlers();
					}
					// Cleared whether or not a handler turned up, so a later startScan can run.
					refreshing = false;
				}
			}
			if (res != 0) {
				Log.e("RiskScoreDashboard", String.format("TasDraRecalcRiskAssessment Error: result=%d", res));
			}			
		}
	}
}
