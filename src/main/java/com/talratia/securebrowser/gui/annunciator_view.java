/*
 * Turns the resource name built by SupportStatus into a drawable looked up by name in the app's
 * package and shows it in this ImageView. For four known names it also sets a matching
 * accessibility description. The status object is created in every constructor, so sources can be
 * added to it straight away.
 */
package com.talratia.securebrowser.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class annunciator_view extends ImageView
{

	/**
	 * Package-visible so the address bar can add its sources and call refresh.
	 */
	SupportStatus status;

	public annunciator_view(Context context)
	{
		super(context);
		initStatus();
	}

	public annunciator_view(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initStatus();
	}

	private void initStatus()
	{
		status = new SupportStatus ()
		{
			@Override
			public void showStatus(String resourceIdentifier)
			{
			    // Looks the name up at run time in the drawable type of this app's package.
			    setImageResource(getContext().getResources().getIdentifier(resourceIdentifier, "drawable",
						getContext().getPackageName()));

                // Content description for accessibility services
                if (resourceIdentifier.equalsIgnoreCase("ic_support_on")){
                    annunciator_view.this.setContentDescription("green");
                } else if (resourceIdentifier.equalsIgnoreCase("ic_support_off")){
                    annunciator_view.this.setContentDescription("grey");
                } else if (resourceIdentifier.equalsIgnoreCase("ic_support_on_message")){
                    annunciator_view.this.setContentDescription("green_m");
                } else if (resourceIdentifier.equalsIgnoreCase("ic_support_off_message")){
                    annunciator_view.this.setContentDescription("grey_m");
                }
			    // Every status update makes the icon visible.
			    setVisibility(VISIBLE);
			}
		};
	}
}
