package com.talratia.securebrowser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/****************************************************************************
* class: SiteCheckupDialog
*
* Purpose: Implement a progress type dialog
*
****************************************************************************/
@SuppressLint("InflateParams")
public final class SiteCheckupDialog extends Dialog 
{
   /**
    * These are found once in the constructor. They stay null if the layout lacks those ids.
    */
   TextView titleView = null;
   TextView messageView = null;
   ImageView progressWheelView = null;
   
	/*************************************************************************
	* function: SiteCheckupDialog()
	*
	* Purpose: Constuctor for the dialog
	*
	*************************************************************************/
	public SiteCheckupDialog(Context context) 
	{
		// The dialog theme comes from the style resource, and the content view is built by hand
		// below.
		super(context, R.style.CurtainDialogStyle);
		
 	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the layout params declared on the root of
		// dialog_site_checkup.
		View layout = inflater.inflate(R.layout.dialog_site_checkup, null);
		
		// get handles to view items
		titleView = (TextView)layout.findViewById(R.id.title);
		messageView = (TextView)layout.findViewById(R.id.textView);
		progressWheelView = (ImageView)layout.findViewById(R.id.progressWheelImage);
			
		// The user can dismiss the dialog with Back, so callers must cope with it closing early.
		setCancelable(true);
		setContentView(layout);
	}
	
	/*************************************************************************
   * function: onSearchRequested()
   *
   * input:
   *    none
   * output:
   *    none
   *
   * Purpose: Override and do nothing so that the framework cannot initiate
   *          a search while the control is up.
   *
   *************************************************************************/
	@Override
	public boolean onSearchRequested ()
	{
		// Returning false means the search request is declined while the dialog is showing.
		return false;
	}

   /*************************************************************************
   * function: onStart()
   *
   * input:
   *    none
   * output:
   *    none
   *
   * Purpose: Start the animation once the window is created
   *
   *************************************************************************/
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// run the progress by rotating the wheel
		progressWheelView.post(new Runnable()
		{
			public void run()
			{
				// set up frames
				AnimationDrawable mAnimation = (AnimationDrawable)progressWheelView.getBackground();
				// start animation
				mAnimation.start();
			}
		});
	}		
}  // end class SiteCheckupDialog
