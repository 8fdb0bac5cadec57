/*
 * A frame layout that holds one replaceable content view and can show a translucent overlay on top
 * of it. The overlay holds a spinner with a message below it, and it takes every touch through
 * TouchBlocker. Hiding the overlay removes it and clears the field, so a later call to show builds
 * a new one.
 */
package com.talratia.securebrowser.plugins.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talratia.securebrowser.R;

@SuppressLint("ViewConstructor")
public final class PluginContainer extends FrameLayout {
    private View contentView;
    public RelativeLayout scanOverlay;
    public Context context;
    public int messageResId;
	public PluginContainer(Context context) {
		super(context);
		this.context = context;
		// The message is read only when the overlay is built, so a new value must be set before
		// showScanOverlay is called.
		messageResId = R.string.scan_long_operation;
	}

	public final void setContentView(View view){
		if (contentView != null){
			removeView(contentView);
		}
		contentView = view;
        // Adding the content at index 0 keeps it below an overlay that is already shown when the
        // content is replaced.
        addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Shows an overlay with a progress indicator and the message above the content, blocking its
	 * touches. Showing it again while it is shown does nothing.
	 */
	public final void showScanOverlay() {
		if (scanOverlay != null) {
			return;
		}
		scanOverlay = new RelativeLayout(context);
		// In ARGB the alpha byte 0xCC is 204 of 255, about 80 percent opaque white, so the content
		// shows through faintly.
		scanOverlay.setBackgroundColor(0xCCFFFFFF);
		scanOverlay.setOnTouchListener(new TouchBlocker(this));
		ProgressBar progress = new ProgressBar(context);
		// The spinner needs an id so that the message can be placed below it with the BELOW rule.
		progress.setId(View.generateViewId());
		progress.setIndeterminate(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		scanOverlay.addView(progress, params);
		TextView message = new TextView(context);
		message.setText(messageResId);
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, progress.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scanOverlay.addView(message, params);
		addView(scanOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public final void hideScanOverlay() {
		if (scanOverlay != null) {
			removeView(scanOverlay);
			scanOverlay = null;
		}
	}
}
