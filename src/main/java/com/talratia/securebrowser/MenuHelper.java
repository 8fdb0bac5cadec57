package com.talratia.securebrowser;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public final class MenuHelper 
{		
	/*************************************************************************
	* function: inflateMenu(Activity activity, Menu menu) 
	*
	* input: pointer to menu to be filled
	*
	* Purpose: Inflates the standard menu items into the given menu.
	*
	*************************************************************************/	
	public static void inflateMenu(Activity activity, Menu menu)
	{
		MenuInflater menuInflater = activity.getMenuInflater();
		menuInflater.inflate(R.menu.standard_menu_items, menu);		
	}
	
	/*************************************************************************
	* function: handleMenuItem(item) 
	*
	* input: selected menu item
	*
	* Purpose: This is called when a menu item is clicked. In response to this
	* call we dispatch work for that item
	*
	*************************************************************************/	
	public static boolean handleMenuItem(FragmentActivity activity, MenuItem item)
	{
		// Only the support item is handled. Any other id returns false so the caller can pass it
		// on to the default menu handling.
		boolean executed = true;
		switch (item.getItemId()) 
		{
		case R.id.standard_menu_support:
			// show menu
			SupportMenuFragment.newInstance().show(activity.getSupportFragmentManager(), "support_menu");
			break;
		default:
			executed = false;
		}
			
		return executed;
	}
}
