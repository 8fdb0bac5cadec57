package com.talratia.securebrowser.plugins.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talratia.securebrowser.R;

@SuppressLint("ViewConstructor")
public final class PluginContainer extends FrameLayout {
    private View contentView;
    public RelativeLayout layout;
    public Context context;
    public int messageResId;
	public PluginContainer(Context context) {
		super(context);
		this.context = context;
		// The message defaults to the long operation text.
		messageResId = R.string.scan_long_operation;
	}

	/**
	 * Only one content view is kept; the previous one is removed first. Adding at index 0 keeps it
	 * beneath any other children.
	 */
	public final void setContentView(View view){
		if (contentView != null){
			removeView(contentView);
		}
		contentView = view;
        addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));
	}
}
