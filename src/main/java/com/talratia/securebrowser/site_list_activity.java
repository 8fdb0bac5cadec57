/*
 * Shows a list of entry points, each row with its text and an icon loaded by name, and passes taps
 * on to an overridable hook. The subclass supplies the entries through createEntryPointSource,
 * which onCreate calls once before building the adapter. Long-pressing Menu or releasing Search
 * brings up the soft keyboard, which can feed the list's text filter.
 */
package com.talratia.securebrowser;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.tools.EntryPointList;
import com.talratia.securebrowser.tools.ImageLoader;

public abstract class site_list_activity extends ListActivity {
	
	
	/**
	 * Set once in onCreate and stays null before it.
	 */
	private EntryPointList entryPointSource; 
	
	protected abstract EntryPointList createEntryPointSource();
	
	/**
	 * Called when an entry point is clicked.
	 */
	protected void onEntryPointClicked(model.entry_point entryPoint) {}
	
	/**
	 * Loads the icon by its name from "tsb.server-conf", passing ic_talratia_list as the default
	 * image.
	 */
	protected void loadEntryPointIcon(model.entry_point entryPoint, ImageView imageView) {
		ImageLoader.showImage(imageView, "tsb.server-conf", entryPoint._icon_name, R.drawable.ic_talratia_list);
	}
	
	public final class EntryPointAdapter extends ArrayAdapter<model.entry_point> {

		public EntryPointAdapter(model.entry_point[] entry_points) {
			// ArrayAdapter puts each entry's toString() into the entry_point_list_text view of the
			// entry_point_list row layout.
			super(site_list_activity.this, R.layout.entry_point_list, R.id.entry_point_list_text, entry_points);
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// The superclass inflates or reuses the row and sets its text, so only the icon is
			// added here. findViewById returns null if the layout lacks entry_point_list_image.
			View res = super.getView(position, convertView, parent);
			model.entry_point site = getItem(position);
			ImageView imageView;
			
			imageView = (ImageView) res.findViewById(R.id.entry_point_list_image);
			loadEntryPointIcon(site, imageView);
			
			return res;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_list_view);
		entryPointSource = createEntryPointSource();
		setListAdapter(new EntryPointAdapter(entryPointSource.getEntryPoints()));
		
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		// A transparent cache colour hint lets the list's own background show while it scrolls.
		lv.setCacheColorHint(0x00000000);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the adapter, so the position refers to the list as it
				// is currently filtered.
				model.entry_point item = (model.entry_point) parent.getItemAtPosition(position);
				onEntryPointClicked(item);
			}
		});
	}
    
	 @Override
	 protected void onResume() {
		 
		 super.onResume();
	 }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
	 }
	 
	 /**
	  * Called before the activity is destroyed for a configuration change.
	  * Returns this activity as the retained instance.
	  */
	 @Override
	 public Object onRetainNonConfigurationInstance() {
	     return this;
	 }
	
	 @Override
	 public boolean onKeyLongPress(int keyCode, KeyEvent event) {
	 	if (keyCode == KeyEvent.KEYCODE_MENU) {
	 		// A long press on Menu is consumed here and asks the window to show the soft keyboard.
	 		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	 		return true;
	 	}
	 	
	 	return super.onKeyLongPress(keyCode, event);
	 }
	 
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) {
	 	if (keyCode == KeyEvent.KEYCODE_SEARCH) {
	 		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Showing the keyboard for the list view lets typed keys reach the text filter enabled
            // in onCreate.
            manager.showSoftInput(getListView(), 0);
	 		return true;
	 	}
	 	
	 	return super.onKeyUp(keyCode, event);
	 }
	 
}
