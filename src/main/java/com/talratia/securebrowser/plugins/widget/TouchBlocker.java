/*
 * A touch listener that returns true for every event, so the touch is consumed and the views under
 * the overlay never receive it.
 */
package com.talratia.securebrowser.plugins.widget;

import android.view.MotionEvent;
import android.view.View;

public final class TouchBlocker implements View.OnTouchListener {
	final PluginContainer container;
	public TouchBlocker(PluginContainer container) {
		this.container = container;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent motionEvent) {
		return true;
	}
}
