/*
 * Shows the user's home entries as a draggable grid on one pager page, with an address bar for
 * typing a URL. Tapped entries and typed addresses both go through navigateTo, which starts the
 * browser activity. Dragging an entry locks the screen orientation and the pager, and a drop swaps
 * positions, while a remove request asks for confirmation first. Adding a site starts the add
 * activity, resolves the returned reference into targetUrl and siteName, and offers to navigate
 * there. Dialog answers come back by tag, and moveSourcePosition, targetUrl and siteName carry the
 * pending state across instance-state saves.
 */
package com.talratia.securebrowser.plugins.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratia.securebrowser.EntryListAdapter;
import com.talratia.securebrowser.DragGridLayout;
import com.talratia.securebrowser.PluginManager;
import com.talratia.securebrowser.R;
import com.talratia.securebrowser.activity_add;
import com.talratia.securebrowser.browser.activity_browser;
import com.talratia.securebrowser.dialog.ConfirmDialogFragment;
import com.talratia.securebrowser.gui.CustomViewPager;
import com.talratia.securebrowser.gui.whisk_address_bar;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.log;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.plugins.PluginFragment;
import com.talratia.securebrowser.tools.DialogUtils;
import com.talratia.securebrowser.tools.home_entries;
import com.talratia.securebrowser.whisk_application;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

public final class BookmarkFragment
		extends PluginFragment
		implements
			ConfirmDialogFragment.DialogListener {

	/**
	 * Looked up from the hosting activity in onActivityCreated; every drag callback toggles its
	 * paging, so it must be set before any drag starts.
	 */
	private CustomViewPager viewPager;

	/**
	 * Built in onCreateView; the entries listener and updateEmptyState read its adapter, so both
	 * assume the view exists.
	 */
	private DragGridLayout gridView;

	/**
	 * Index of the entry being dragged, set in onDragStarted. It is used by the delete prompt, by
	 * the approveDelete handler and as the swap source in onDropped, and it is saved so a
	 * recreated fragment still targets the same entry.
	 */
	private int moveSourcePosition;

	/**
	 * Page index read from the arguments, or -1 when none was given; sent with each empty-state
	 * result so the container knows which page it belongs to.
	 */
	private int pagerPosition = -1;

	private whisk_address_bar addressBar;

	/**
	 * Set when the user submits the address bar; onStop then clears the bar once, so a submitted
	 * address is not still shown on return.
	 */
	private boolean addressBarEdited = false;

	/**
	 * Holds the newly added site between onActivityResult and the approveNav answer; only the
	 * positive answer clears it and siteName.
	 */
	private String targetUrl;

	private String siteName;

	/**
	 * The hosting activity, cast in onAttach; receives the empty-state messages.
	 */
	private PluginFragment.Callback container;

	/**
	 * Called by BookmarkPlugin.getFragment; the position stored here is read back in onCreate
	 * under the same key.
	 */
	static BookmarkFragment newInstance(final int pagerPosition) {
		BookmarkFragment fragment = new BookmarkFragment();
		Bundle args = new Bundle();
		args.putInt("ARG_PAGER_POSITION", pagerPosition);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Navigate to target URL
	 */
	private void navigateTo(final String strUrl) {
		URL resolvedUrl = null;
		try {
			// Escape the # character before the URL is guessed
			String fragmentSanitized = strUrl.replaceAll("#", "%23");

			// guessUrl fills in a missing scheme; if the result still cannot be parsed as a URL,
			// the failure is logged and nothing is opened.
			resolvedUrl = new URL(URLUtil.guessUrl(fragmentSanitized));
		} catch (MalformedURLException e) {
			log.logInfo("Could not navigate to URL " + e);
			return;
		}

		Intent intent = new Intent(getActivity(), activity_browser.class);
		intent.putExtra("url", resolvedUrl.toString());
		// Started from the activity with request code 1, so the result goes to the activity and
		// not to this fragment's onActivityResult.
		getActivity().startActivityForResult(intent, 1);
	}

	private void registerListener() {
		// The entries object keeps a single listener. It is set in onCreateView and again in
		// onStart, and cleared in onDestroyView.
		getHomeEntries().set_listener(new com.talratia.securebrowser.tools.EntriesListener() {

			@Override
			public final void onEntriesChanged() {
				DragGridLayout grid = gridView;
				// Setting the same adapter again and invalidating makes the grid reload from the
				// changed entries before the empty state is recomputed.
				grid.get_grid().setAdapter(grid.adapter);
				grid.get_grid().invalidateViews();
				updateEmptyState();
			}

		});
	}

	private void showConfirmDialog(final int dialogId) {

		ConfirmDialogFragment dlg = null;
		com.talratia.securebrowser.tools.EntryItem item = null;

		// Any id other than 2001 or 2002 shows nothing; the tag given to each dialog decides which
		// branch of the click handlers receives its answer.
		switch (dialogId) {

		// Offer to delete entry
			case 2001:

				// Read at moveSourcePosition, so the prompt names the entry that was dragged.
				item = getHomeEntries().get(moveSourcePosition);

				dlg = ConfirmDialogFragment.create(getActivity().getResources()
						.getString(R.string.dialog_text_approve_delete, item.entryPoint._name), getActivity().getResources()
						.getString(R.string.button_delete), getActivity().getResources()
						.getString(R.string.button_cancel));

				// Makes the dialog report its answer to this fragment's DialogListener methods.
				dlg.setTargetFragment(this, 0);
				dlg.show(getActivity().getSupportFragmentManager(), "approveDelete");

				break;

			// Offer newly added entry to be navigated
			case 2002:
				// This layout carries set_default_checkbox, which both click handlers read for the
				// approveNav tag.
				dlg = ConfirmDialogFragment.create(null,
						getActivity().getResources().getString(R.string.dialog_text_offer_navigate, siteName), getActivity().getResources().getString(R.string.dialog_btn_nav_now),
						getActivity().getResources().getString(R.string.dialog_btn_dont_nav_now),
						R.layout.set_as_default_chkbox, true, false);

				dlg.setTargetFragment(this, 0);
				dlg.show(getActivity().getSupportFragmentManager(), "approveNav");
				break;
		}
	}

	private void updateEmptyState() {
		// Set empty state if necessary
		if (0 < gridView.get_grid().getAdapter().getCount()) {
			container.onResult(pagerPosition, null);
		} else {
			container.onResult(pagerPosition, getString(R.string.bookmarks_plugin_help_prompt_add_sites));
		}
	}

	private home_entries getHomeEntries() {
		// The entries are shared through the application object, so an attached activity is
		// required.
		return ((whisk_application) (getActivity().getApplication())).getHomeEntries();
	}

	@Override
	public final String getPluginName() {
		// Same name BookmarkPlugin.getName returns; passed as the plugin name when the default
		// dashboard is set or cleared.
		return "bookmarksPluginDash";
	}

	@Override
	public final void onPositiveClick(final DialogFragment dialog) {
		boolean isTickingAsDefault = false;
		switch (dialog.getTag()) {

		// Approve delete entry
			case "approveDelete":

				home_entries entries = getHomeEntries();
				// Re-read at the dragged index; if no entry is returned, nothing is deleted and
				// only the dragged view is restored.
				com.talratia.securebrowser.tools.EntryItem item = entries.get(moveSourcePosition);

				if (item != null) {
					// If we're deleting the default dashboard, clear it
					String strDefaultDashboardUrl = DialogUtils.getDefaultDashboardUrl(getActivity());
					// If the deleted entry's home URL equals the stored default dashboard URL, the
					// default is set to an empty string.
					if (strDefaultDashboardUrl != null && strDefaultDashboardUrl.compareTo(item.entryPoint._home_url) == 0) {
						DialogUtils.setDefaultDashboardFromFragment(this, getPluginName(), "");
					}

					entries.delete_entry(moveSourcePosition);
				}

				// Every approveDelete outcome (positive, negative or cancelled) restores the
				// dragged view, so the grid never stays mid-drag.
				gridView.restoreDraggedView();
				break;

			// Navigate to newly added site
			case "approveNav":

				// The checkbox is handled before navigating because setAsDefault reads targetUrl,
				// which is cleared just after.
				isTickingAsDefault = ((AppCompatCheckBox) dialog.getDialog().findViewById(R.id.set_default_checkbox))
						.isChecked();
				if (isTickingAsDefault) {
					setAsDefault();
				}
				navigateTo(targetUrl);
				// Cleared so a later dialog cannot reuse this site.
				targetUrl = null;
				siteName = null;

				break;
		}

	}

	@Override
	public final void onNegativeClick(final DialogFragment dialog) {
		boolean isTickingAsDefault = false;
		switch (dialog.getTag()) {

		// Cancel deleting the item
			case "approveDelete":

				gridView.restoreDraggedView();
				break;

			// Don't navigate to newly added site
			case "approveNav":
				// Declining navigation can still make the new site the default dashboard.
				isTickingAsDefault = ((AppCompatCheckBox) dialog.getDialog().findViewById(R.id.set_default_checkbox))
						.isChecked();
				if (isTickingAsDefault) {
					setAsDefault();
				}
				break;
		}

	}

	/**
	 * Make the target URL the default dashboard.
	 */
	private void setAsDefault() {

		// Uses the pending targetUrl, so it must run before that field is cleared.
		DialogUtils.setDefaultDashboardFromFragment(this, getPluginName(), targetUrl);

	}

	@Override
	public final void onCancelled(final DialogFragment dialog) {
		// Cancel deleting the item
		switch (dialog.getTag()) {
			// A cancelled approveNav dialog changes nothing and leaves targetUrl and siteName as
			// they were.
			case "approveDelete":
				gridView.restoreDraggedView();
				break;
		}
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get a reference to the ViewPager for use later on
		viewPager = (CustomViewPager) getActivity().findViewById(R.id.viewpager);

		// Restore UI state
		if (savedInstanceState != null) {
			// onActivityCreated runs after onCreateView, so addressBar already exists when its
			// text is restored.
			moveSourcePosition = savedInstanceState.getInt("move_mode_source_position");
			targetUrl = savedInstanceState.getString("cfm_dlg_target_url");
			siteName = savedInstanceState.getString("cfm_dlg_site_name");
			addressBar.setUrlAddress(savedInstanceState.getCharSequence("cfm_dlg_addrbar_url"));
		}
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 10001 matches the request sent from onOptionsItemSelected; all other codes go to the
		// superclass.
		if (requestCode == 10001) {
			if (resultCode == Activity.RESULT_OK) {
				// The reference bytes are passed to natives.resolveEntryPointRef, which fills
				// newEntryPoint; a missing reference shows no dialog.
				byte[] abSelectedEntryPointRef = data.getExtras().getByteArray(
						"added_entrypoint_ref");
				if (abSelectedEntryPointRef != null) {
					model.entry_point newEntryPoint = new model.entry_point();
					natives.resolveEntryPointRef(abSelectedEntryPointRef, newEntryPoint);

					targetUrl = newEntryPoint._home_url;
					siteName = newEntryPoint._name;

					// The fields are set first because the dialog text and its handlers read them.
					showConfirmDialog(2002);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that is not a PluginFragment.Callback fails here with a
			// ClassCastException naming the activity.
			container = (PluginFragment.Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement WhiskPluginContainer");
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			pagerPosition = getArguments().getInt("ARG_PAGER_POSITION", -1);

			PluginManager pluginManager = ((whisk_application) getActivity().getApplicationContext()).getPluginHost();
			@SuppressWarnings("unused")
			WeakReference<BookmarkPlugin> weakPlugin = new WeakReference<BookmarkPlugin>(
					(BookmarkPlugin) pluginManager.getPluginByIndex(pagerPosition));
		}

		// Needed for the add-site menu item to appear.
		setHasOptionsMenu(true);
	}

	@Override
	public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.bookmark_plugin_dashboard_menu, menu);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Reset on each new view, so a flag from an earlier view is not applied to the new address
		// bar.
		addressBarEdited = false;

		View view = inflater.inflate(R.layout.bookmarks, null);

		/*
		 * Setup Grid Layout
		 */
		gridView = new DragGridLayout(getActivity(), new GridCallbacks(), new EntryListAdapter(getActivity()));

		LinearLayout gridHolder = (LinearLayout) view.findViewById(R.id.grid);
		gridHolder.addView(gridView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Registered here and again in onStart.
		registerListener();

		// Setup listener for custom view
		addressBar = (whisk_address_bar) view.findViewById(R.id.bookmarks_address_bar);

		final TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				CharSequence strUrl = addressBar.getUrlAddress();
				addressBarEdited = true; // Just been edited...
				// Whatever text is in the bar is navigated on any editor action; returning true
				// marks the action as handled.
				navigateTo(strUrl.toString());

				return true;
			}
		};

		addressBar.setOnEditorActionListener(onEditorActionListener);
		addressBar.setParentActivity(getActivity());
		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Removed because the listener refers to the grid of the destroyed view.
		getHomeEntries().set_listener(null);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {

			case R.id.bookmark_plugin_add_site:
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with 10001.
				startActivityForResult(new Intent(getActivity(), activity_add.class),
						10001);
				result = true;
				break;
		}

		return result;

	}

	@Override
	public final void onResume() {
		super.onResume();

		// Entries are invalidated on each resume, then the empty-state prompt is recomputed.
		getHomeEntries().invalidate();
		updateEmptyState();
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save move position, pending dialog data and address bar text
		outState.putInt("move_mode_source_position", moveSourcePosition);
		outState.putString("cfm_dlg_target_url", targetUrl);
		outState.putString("cfm_dlg_site_name", siteName);
		// Restored into the address bar in onActivityCreated.
		outState.putCharSequence("cfm_dlg_addrbar_url", addressBar.getUrlAddress());

	}

	@Override
	public final void onStart() {
		super.onStart();

		// Registered again on each start so this fragment is the entries listener while it is
		// visible.
		registerListener();
	}

	@Override
	public final void onStop() {
		super.onStop();

		// Only an address that was submitted is wiped.
		if (addressBarEdited) {
			addressBarEdited = false;
			addressBar.setUrlAddress("");
		}
	}

	/**
	 * Each drag start locks orientation and paging; cancel, remove and drop each unlock both.
	 */
	private final class GridCallbacks implements DragGridLayout.DragListener {

		@Override
		public final void onDragCancelled() {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			viewPager.setPagingEnabled(true);
		}

		@Override
		public final void onDragStarted(final int position) {
			// We're going into move mode so lock screen orientation & disable
			// pager
			Activity activity = getActivity();
			WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			// The rotation is combined with the configured orientation to pick a fixed orientation
			// matching the current screen.
			int rotation = windowManager.getDefaultDisplay().getRotation();

			int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			switch (activity.getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					// Portrait at ROTATION_0 or ROTATION_270 locks to portrait; ROTATION_90,
					// ROTATION_180 or any other value locks to reverse portrait.
					switch (rotation) {
						case Surface.ROTATION_0:
						case Surface.ROTATION_270:
							orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
							break;
						case Surface.ROTATION_90:
						case Surface.ROTATION_180:
						default:
							orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
							break;
					}
					break;

				case Configuration.ORIENTATION_LANDSCAPE:
					// Landscape at ROTATION_0 or ROTATION_90 locks to landscape; ROTATION_180,
					// ROTATION_270 or any other value locks to reverse landscape.
					switch (rotation) {
						case Surface.ROTATION_0:
						case Surface.ROTATION_90:
							orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
							break;
						case Surface.ROTATION_180:
						case Surface.ROTATION_270:
						default:
							orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
							break;
					}
					break;

				default:
					// Any orientation that is neither portrait nor landscape locks to landscape.
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					break;
			}

			// Lock the screen orientation
			activity.setRequestedOrientation(orientation);

			// Disable paging while moving
			viewPager.setPagingEnabled(false);

			moveSourcePosition = position;
		}

		@Override
		public final void onItemClicked(final AdapterView<?> parent, final int position) {
			// The entry is taken from the clicked adapter position, and its home URL is navigated.
			com.talratia.securebrowser.tools.EntryItem item = (com.talratia.securebrowser.tools.EntryItem) parent.getAdapter().getItem(position);

			model.entry_point ep = item.entryPoint;
			navigateTo(ep._home_url);
		}

		@Override
		public final boolean onRemoveRequested() {
			// Unlocks before asking, since the deletion itself waits for the approveDelete answer.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			viewPager.setPagingEnabled(true);
			showConfirmDialog(2001);
			return false;
		}

		@Override
		public final boolean onDropped(final int position) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			viewPager.setPagingEnabled(true);

			// For example, dragging from position 2 and dropping at 5 passes 2 and 5 to
			// switch_positions.
			getHomeEntries().switch_positions(moveSourcePosition, position);
			return true;
		}

	}
}
