package com.talratia.securebrowser.gui.appmenu;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler of the overflow button: a press shows the menu, and a drag onto an item selects it
 * when the finger is lifted.
 */
public final class OverflowMenuTouchHandler {
	private final AppMenu appMenu;

	public OverflowMenuTouchHandler(AppMenu appMenu) {
		this.appMenu = appMenu;
	}

	public final boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!appMenu.isShowing())
					appMenu.show();
				appMenu.autoScroller = new AutoScroller(appMenu.activity, appMenu.popup, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				if (appMenu.autoScroller != null)
					appMenu.autoScroller.dispatchTouch(Math.round(event.getRawX()), Math.round(event.getRawY()), 0);
				break;
			case MotionEvent.ACTION_UP:
				if (appMenu.autoScroller != null) {
					appMenu.autoScroller.dispatchTouch(Math.round(event.getRawX()), Math.round(event.getRawY()), 1);
					appMenu.autoScroller.stop();
					appMenu.autoScroller = null;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (appMenu.autoScroller != null) {
					appMenu.autoScroller.stop();
					appMenu.autoScroller = null;
				}
				break;
		}
		return true;
	}
}
