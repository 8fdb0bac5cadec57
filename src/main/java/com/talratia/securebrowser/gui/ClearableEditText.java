/*
 * Provides a text field with a clear button in its right compound-drawable slot, so that the
 * slot's contents double as the visibility flag. The button shows only while the field is focused
 * and holds text. Focus changes and text changes, the latter delivered through a
 * TextChangeWatcher, both recompute that visibility. A touch release inside the icon's horizontal
 * band empties the field.
 */
package com.talratia.securebrowser.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talratia.securebrowser.R;

/**
 * An EditText with a clear button that is shown while the field is focused and not empty.
 */ 
public class ClearableEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextChangeWatcher.TextChangeListener {
	/**
	 * Kept even while hidden, so it can be put back into the right slot on each show.
	 */
	private Drawable clearIcon;
	private ClearListener listener;
	/**
	 * Outside listener, kept here because this view registers itself as its own focus listener
	 * with the superclass.
	 */
	private OnFocusChangeListener focusListener;

	public ClearableEditText(Context context) {
		super(context);
		initView();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

		private void initView() {
		//Determining whether the clear button icon is set in xml, else use the default icon as placeholder
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				clearIcon = getResources().getDrawable(R.drawable.ic_cancel_black_24dp,null);
			} else {
				clearIcon = getResources().getDrawable(R.drawable.ic_cancel_black_24dp);
			}
		}
		// Bounds are required because setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, draws using the drawable's own bounds.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());


		setClearIconVisible(false);

        // Calls super directly, since the overridden setter below only stores a forward target and
        // would not register this view.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextChangeWatcher(this, this));
	}

	@Override
	public final void onTextUpdated(String text) {
		// Text set while unfocused, such as a programmatic URL change, leaves the icon hidden.
		if (isFocused()) {
			setClearIconVisible(text != null && text.length() != 0);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			Editable text = getText();
			setClearIconVisible(text != null && text.length() != 0);
		} else {
			setClearIconVisible(false);
		}

		// Forward to the listener set through setOnFocusChangeListener
		if (focusListener != null) {
			focusListener.onFocusChange(v, hasFocus);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null) {
			// The hit test uses only x: with width 400, right padding 16 and an icon 48 wide, any
			// x above 336 counts as the icon.
			boolean tappedClearIcon = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
			if (tappedClearIcon) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					// Clears only on release, and the event still reaches super so normal cursor
					// handling continues.
					setText("");
                }
			}
		}

		return super.onTouchEvent(event);
	}

	protected void setClearIconVisible(boolean visible) {
		boolean wasVisible = (getCompoundDrawables()[2] != null);
		// Skips setCompoundDrawables when nothing changes, keeping the other three drawables as
		// they are.
		if (visible != wasVisible) {
			Drawable rightIcon = visible ? clearIcon : null;
			setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], rightIcon, getCompoundDrawables()[3]);
		}
	}

	public void setListener(ClearListener listener) {
		this.listener = listener;
	}

    @Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		focusListener = onFocusChangeListener;
	}

    public interface ClearListener { }

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
		if (color == Color.WHITE) {
                // mutate gives this view its own drawable state, so the white tint does not spread
                // to other users of the same icon; other colours leave the icon untinted.
                clearIcon.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP); }
	}
}
