/*
 * Wraps ViewPager so that swiping between pages can be switched off. While paging is disabled,
 * both touch interception and the pager's own touch handling are bypassed, so touches reach the
 * child pages instead.
 */
package com.talratia.securebrowser.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This class is used to support disabling the swipe gesture for ViewPager
 */
public class CustomViewPager extends ViewPager  {

    /**
     * Swiping is on until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {

        if (pagingEnabled) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        // Not intercepting leaves the gesture to the child views, so no swipe starts.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        if (pagingEnabled) {
            return super.onTouchEvent(motionEvent);
        }
        // Reports the event as unhandled, so the pager does not scroll.
        return false;
    }

    public void setPagingEnabled(boolean indication) {
        this.pagingEnabled = indication;
    }
}
