/*
 * Composes an address bar from an inflated layout holding a ClearableEditText URL field and an
 * annunciator icon, styled by a mode read from XML. An editor action hides the keyboard, then
 * either handles a "command:profile:" entry itself or passes the action to an outside listener.
 * Focus changes are recorded for hasFocus and forwarded. An OnOffStatus source drives the icon,
 * and set_protected_site switches it between "on" and "off".
 */
package com.talratia.securebrowser.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.tools.DialogUtils;
import com.talratia.tas.tas;

public class whisk_address_bar extends LinearLayout
{
	private ClearableEditText urlField;	
	private boolean hasFocusFlag = false;	
	/**
	 * Only the attribute constructor reads it; the one-argument constructor leaves it 0, which
	 * gives the transparent style.
	 */
	private int mode;
	
	private annunciator_view annunciator;
	
	private OnOffStatus status;
	
	private OnFocusChangeListener focusListener;
	private TextView.OnEditorActionListener editorActionListener;
	
	private FragmentActivity parentActivity;

	public whisk_address_bar(Context context)
	{
		super(context);
		initViews();
	}

	public whisk_address_bar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.whisk_address_bar, 0, 0);
		try
		{
			// Reads the first attribute of the whisk_address_bar styleable, defaulting to 0.
			mode = array.getInteger(0, 0);
		}
		finally
		{
			// The finally block returns the TypedArray even if reading fails.
			array.recycle();
		}
		initViews();
	}

	private void initViews()
	{		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.addressbar, this);
		
		urlField = (ClearableEditText) findViewById(R.id.address_bar_field);
		annunciator = (annunciator_view) findViewById(R.id.address_bar_icon);
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.addressbar);

		if (mode == 0)
		{
			mainLayout.setBackgroundResource(R.drawable.addressbar_frame_transparent);
			// White text also tints the clear icon white, through ClearableEditText.setTextColor.
			urlField.setTextColor(Color.WHITE);
		}
		else
		{
			mainLayout.setBackgroundResource(R.drawable.addressbar_frame_white);
			urlField.setTextColor(Color.BLACK);
		}	

		urlField.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				// Focus is dropped and the keyboard hidden before any handling, for commands and
				// URLs alike.
				view.clearFocus();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				boolean retStatus = false;
				if (getUrlAddress().toString().startsWith("command:"))
				{
					int nIndx = "command:".length();
					if (getUrlAddress().toString().substring(nIndx).startsWith("profile:"))
					{
						int nIndxEnd = "profile:".length();
						// For "command:profile:work" both prefixes are 8 characters, so
						// substring(16) passes "work" to the loader.
						int nProfileStatus = tas.TasLoadProfile(getUrlAddress().toString().substring(nIndx + nIndxEnd));

						if (parentActivity != null)
						{
							DialogUtils.showOkAlert(parentActivity,
									R.string.profile_load_alert_title,
									nProfileStatus == 0 ? R.string.profile_load_success_alert : R.string.profile_load_failure_alert,
									false);
						}

						// Status 0 is treated as success here and in the dialog text choice, and
						// only success pushes configuration updates.
						if (nProfileStatus == 0)
						{
							natives.forceBrowserConfUpdates();
						}
					}

					// Any "command:" entry, known or not, is consumed here and never reaches the
					// outside listener.
					retStatus = true;
				}

				// Non-command input goes to the outside listener, or counts as handled when none
				// is set.
				return retStatus ? true : editorActionListener != null ? editorActionListener.onEditorAction(view, actionId, event) : true;
			}
		});

		urlField.setFocusable(true);
		// ClearableEditText stores this listener and calls it after updating its clear icon.
		urlField.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// The stored flag backs the hasFocus override below.
				hasFocusFlag = hasFocus;
				if (focusListener != null)
				{
					focusListener.onFocusChange(view, hasFocus);
				}
			}
		});

		urlField.setImeOptions(EditorInfo.IME_ACTION_GO);
		
		// In the layout editor no status source is made, so the icon keeps its layout default.
		if (!isInEditMode())
		{
			// Starting at "on" makes the first refresh show ic_support_on.
			status = new OnOffStatus("on");	
			annunciator.status.addSource(status);
			annunciator.status.refresh();
		}
	}
	
	
	
	
	/**
	 * Returns the field's live Editable rather than a copy.
	 */
	public CharSequence getUrlAddress()
	{
		return urlField.getText();
	}
	
	@Override
	public boolean hasFocus()
	{
		// Reports the URL field's focus as last notified, not the layout's own focus search.
		return hasFocusFlag;
	}


	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(!isInEditMode())
		{
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		if(!isInEditMode())
		{
			super.onDetachedFromWindow();
		}
		else
		{
			super.onDetachedFromWindow();
		}

	}


	public void setOnEditorActionListener(TextView.OnEditorActionListener listener)
	{
		editorActionListener = listener;
	}


	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener)
	{
		focusListener = listener;
	}


	public void setParentActivity(FragmentActivity activity)
	{
		parentActivity = activity;
	}


	public void setUrlAddress(CharSequence address)
	{
		urlField.setText(address);
	}
	
	
	
	/**
	 * Setting the same state twice causes no refresh, since OnOffStatus ignores unchanged values.
	 */
	public void set_protected_site(boolean is_protected)
	{
		if (is_protected)
			status.setValue("on");
		else
			status.setValue("off");		
	}
}
