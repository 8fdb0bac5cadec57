package com.talratia.securebrowser.gui.appmenu;

import android.animation.TimeAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.talratia.securebrowser.R;

import java.util.ArrayList;

/** A controller that automatically scrolls the AppMenu and dispatches click event to items underneath. */
@SuppressLint("NewApi")
class AutoScroller {

	/** The activity whose resources and configuration are used. */
	private final Activity activity;

	/** The {@link AppMenuPopup} that owns this AutoScroller. */
	final AppMenuPopup popup;

	/** Current touch location. While the animator runs, the items underneath this point will be
     * given the pressed state. */
	volatile float touchX;
	volatile float touchY;

	/** The time, in ms, before we consider an auto-scroll started. */
	final int pressTimeout;

	/** The scaled touch slop of the device. See {@link ViewConfiguration#getScaledTouchSlop}. */
	final int touchSlop;

	/** The scroll velocity, in pixels per second. */
	volatile float velocity;

	/** The item index this AutoScroller was created for. */
	final int index;

	/** The velocity (in pixels per second) to auto-scroll at when the user's finger is at the very edge / tip of the
     * {@link AppMenuPopup}. */
	final float fullVelocity;

	/** True iff the auto-scroll is currently running. */
	boolean running;

	/** The whole number of pixels that the popup has been scrolled by so far. */
	int scrolledPixels;

	/** The fractional number of pixels that the animated popup has scrolled in total. */
	float fractionalScroll;

	/** Calls to {@link #getVisibleRectOnScreen} will operate by reference on this object, instead of allocating a new
     * {@link Rect} each time. */
	private final Rect visibleRect = new Rect();

	/** Calls to {@link #getVisibleRectOnScreen} will operate by reference on this object, instead of allocating a new
     * int[] each time. */
	private final int[] location = new int[2];

	/** A {@link TimeAnimator} that smoothly scrolls the {@link AppMenuPopup} when it runs. */
	final TimeAnimator animator = new TimeAnimator();

	/** Constructs an AutoScroller. */
	AutoScroller(Activity activity, AppMenuPopup appMenuPopup, int initialIndex) {
		this.activity = activity;
		popup = appMenuPopup;
		index = initialIndex;

		fullVelocity = this.activity.getResources().getDimensionPixelSize(R.dimen.auto_scroll_full_velocity);

		animator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public final void onTimeUpdate(TimeAnimator animator, long totalTime, long deltaTime) {
                final ListPopupWindow listPopup = popup.listPopup;

                if (listPopup == null || listPopup.getListView() == null) return;

                fractionalScroll += (deltaTime * 1e-3f * velocity);
                int integralScroll = Math.round(fractionalScroll - scrolledPixels);
                scrolledPixels += integralScroll;
                listPopup.getListView().smoothScrollBy(integralScroll, /* duration= */ 0);

                if (!Float.isNaN(touchX) && !Float.isNaN(touchY)) {
                    int posX = Math.round(touchX);
                    int posY = Math.round(touchY);
                    dispatchTouch(posX, posY, 0);
                }
            }});

        pressTimeout = (ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()) / 2;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

	/** Returns whether a subpixel point is within some bounds, allowing for some slop. */
	static boolean isPointInView(View view, float x, float y, float slop) {
		return x >= -slop && y >= -slop
				&& x < view.getWidth() + slop
				&& y < view.getHeight() + slop;
	}

	/** Returns the local visible rect of a {@link View} in global coordinates. */
	final Rect getVisibleRectOnScreen(View view) {
		view.getLocalVisibleRect(visibleRect);
		view.getLocationOnScreen(location);
		visibleRect.offset(location[0], location[1]);
		return visibleRect;
	}

	/** Releases all pressed items and stops the animator. */
	final void stop() {
		dispatchTouch(0, 0, 2);
		animator.cancel();
	}

	/**
	 * Searches for the {@link View}s currently under {@code (x, y)}. Action 0 sets their pressed state,
	 * action 1 clicks them and action 2 clears the pressed state of all views.
	 * @return Whether a click was dispatched.
	 */
	final boolean dispatchTouch(int x, int y, int action) {
		final ListView listView = popup.listPopup.getListView();

		// ArrayList of all the views that may need to be pressed
		ArrayList<View> clickableViews = new ArrayList<View>();

		// go through all children of the ListView in order to fill clickableViews
		for (int i = 0; i < listView.getChildCount(); ++i) {
			// a LinearLayout child may be a row of several items
			boolean containsImageButton = false;
			if (listView.getChildAt(i) instanceof LinearLayout) {
				final LinearLayout ll = (LinearLayout) listView.getChildAt(i);
				for (int j = 0; j < ll.getChildCount(); ++j) {
					// add every view inside the row
					clickableViews.add(ll.getChildAt(j));
					if (ll.getChildAt(j) instanceof ImageButton) {
						containsImageButton = true;
					}
				}
			}
			// rows without an ImageButton are added as a whole
			if (!containsImageButton) {
				clickableViews.add(listView.getChildAt(i));
			}
		}

		boolean didClick = false;
		for (int i = 0; i < clickableViews.size(); ++i) {
			final View view = clickableViews.get(i);
			boolean everythingMatches = view.isEnabled() && view.isShown()
					&& getVisibleRectOnScreen(view).contains(x, y);
			switch (action) {
			case 0: // press the view under the point
				view.setPressed(everythingMatches);
				break;
			case 1: // click the view under the point
				if (everythingMatches) {
					view.performClick();
					didClick = true;
				}
				break;
			case 2: // release every view
				view.setPressed(false);
				break;
			default:
				assert false;
				break;
			}
		}

		return didClick;

	}

}
