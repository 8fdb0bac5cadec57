package com.talratia.securebrowser.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talratia.securebrowser.gui.TextSizeAlertDialogBuilder;

/**
 * A simple dialog fragment that displays a message and allows the user to press an OK or Cancel
 * button.  The two possible callbacks of this dialog fragment follow the general API of {@link
 * DialogListener}.
 * <p>
 * This can also serve as an info-only dialog fragment, if set to be presented like that.
 */
public final class ConfirmDialogFragment extends DialogFragment
{
	/** Listener to all the events associated with a dialog fragment. */
	public interface DialogListener
	{
		/** The positive button clicked, or some similar affirmative thing. */
		public abstract void onPositiveClick(DialogFragment dialog);

		/** The negative button clicked, or some similar denial. */
		public abstract void onNegativeClick(DialogFragment dialog);

		/** The dialog was cancelled. */
		public abstract void onCancelled(DialogFragment dialog);
	}
	
	/** Receiver of the events of this dialog. */
	private DialogListener listener;
	/**
	 * Read in onAttach, which runs before onCreateDialog, because resolving the listener depends
	 * on it.
	 */
	private boolean ignoreUserResponse = false;
	private boolean cancellable = true;
	
	/** Attributes of this dialog fragment. */
	private String title, message;
	private String positiveText, negativeText;

	/** Optional custom content for this dialog. */
	private int customViewResId;


	/**
	 * Initializing method to create a new dialog fragment given some specific attributes of this
	 * dialog.
	 * 
	 * @param title dialog title, or null
	 * @param message dialog message, or null
	 * @param positiveText positive button text, or null
	 * @param negativeText negative button text, or null for no negative button
	 * @param customViewResId layout resource of a custom view, or 0
	 * @param cancellable whether the dialog can be cancelled
	 * @param ignoreUserResponse whether no listener is notified
	 * @return the new dialog fragment
	 */
	public static ConfirmDialogFragment create(String title, String message, String positiveText,
			String negativeText, int customViewResId, boolean cancellable, boolean ignoreUserResponse)
	{
		ConfirmDialogFragment ret = new ConfirmDialogFragment();
		
		/*
		 * The attributes are stored as arguments and read back when the dialog is created.
		 */
		Bundle args = new Bundle();		
		// Null values are left out so getString later returns null for them, the same as unset.
		if(title != null)
			args.putString("ARG_TITLE", title);
		if(message != null)
			args.putString("ARG_MESSAGE", message);
		if(positiveText != null)
			args.putString("ARG_POSITIVE_BTN_TEXT", positiveText);
		if(negativeText != null)
			args.putString("ARG_NEGATIVE_BTN_TEXT", negativeText);
		// 0 means no custom view, matching the default getInt returns for a missing key.
		if (customViewResId != 0)
			args.putInt("ARG_CUSTOM_VIEW_RES_ID", customViewResId);
		args.putBoolean("ARG_IS_CANCELLABLE", cancellable);
		args.putBoolean("ARG_IGNORE_USER_RESPONSE", ignoreUserResponse);
		// Arguments survive the fragment being recreated, while fields do not.
		ret.setArguments(args);
		
		return ret;
	}
	
	/**
	 * Initializing method to create a new dialog fragment with a single button and no custom view.
	 * 
	 * @param title dialog title, or null
	 * @param message dialog message, or null
	 * @param positiveText positive button text, or null
	 * @param cancellable whether the dialog can be cancelled
	 * @param ignoreUserResponse whether no listener is notified
	 * @return the new dialog fragment
	 */
	public static ConfirmDialogFragment create(String title, String message, String positiveText,
			boolean cancellable, boolean ignoreUserResponse)
	{
		return create(title, message, positiveText, null, 0, cancellable, ignoreUserResponse);
	}
	
	/**
	 * Initializing method to create a new cancellable dialog fragment without a title, whose
	 * button presses are reported to the listener.
	 * 
	 * @param message dialog message, or null
	 * @param positiveText positive button text, or null
	 * @param negativeText negative button text, or null for no negative button
	 * @return the new dialog fragment
	 */
	public static ConfirmDialogFragment create(String message, String positiveText, String negativeText)
	{
		// Cancellable, with button presses and cancellation reported to the listener.
		return ConfirmDialogFragment.create(null, message, positiveText, negativeText, 0, true, false);
	}
	
	@Override
	public final void onAttach(Activity activity)
	{	
		super.onAttach(activity);
		
		if(this.getArguments() != null)
			this.ignoreUserResponse = this.getArguments().getBoolean("ARG_IGNORE_USER_RESPONSE");
		
		if (!this.ignoreUserResponse)
		{
			/*
			 * The target fragment receives the events if there is one, otherwise the activity.
			 */
			Object receiver = this.getTargetFragment() != null ? this.getTargetFragment() :
				this.getActivity();

			/*
			 * The receiver has to implement the listener interface.
			 */
			try
			{
				// Fails the attach when the receiver does not implement DialogListener, naming the
				// receiver in the message.
				this.listener = (DialogListener) receiver;
			}
			catch (ClassCastException e)
			{
				throw new ClassCastException(receiver.toString() + " must implement WhiskDialogListener");
			}
		}
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);

		// listener is never set while responses are ignored, so this check prevents a null
		// dereference.
		if (!this.ignoreUserResponse)
			this.listener.onCancelled(this);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		/* 
		 * Extract first the information that we have to process and provide the dialog
		 * fragment with.
		 */
		if(this.getArguments() != null)
		{
			this.title = this.getArguments().getString("ARG_TITLE");
			this.message = this.getArguments().getString("ARG_MESSAGE");
			this.positiveText = this.getArguments().getString("ARG_POSITIVE_BTN_TEXT");
			this.negativeText = this.getArguments().getString("ARG_NEGATIVE_BTN_TEXT");
			// Falls back to true when the key is missing.
			this.cancellable = this.getArguments().getBoolean("ARG_IS_CANCELLABLE", 
					this.cancellable);
			this.customViewResId = this.getArguments().getInt("ARG_CUSTOM_VIEW_RES_ID");
		}
		
		/*
		 * Create a new custom dialog builder and start populating it.
		 */
		TextSizeAlertDialogBuilder builder = new TextSizeAlertDialogBuilder(this.getActivity());		
		
		builder.setCancelable(this.cancellable);
		// DialogFragment applies its own cancelable flag to the dialog it shows, so setting it
		// only on the builder would not take effect.
		this.setCancelable(this.cancellable);
		
		/* Populate the dialog builder with our attributes. */
		builder.setMessage(this.message);
		if (this.title != null)
			builder.setTitle(this.title);
		// With no click listener, the button only dismisses the dialog; listener is null in that
		// mode anyway.
		builder.setPositiveButton(this.positiveText, this.ignoreUserResponse ? null :
				new DialogInterface.OnClickListener()
				{
					/* Invoke the positive button's handler. */
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						ConfirmDialogFragment.this.listener.onPositiveClick(
								ConfirmDialogFragment.this);
					}
				});
		
		/* Add a text for a negative button event if we were given such. */
		if(this.negativeText != null)
			builder.setNegativeButton(this.negativeText, this.ignoreUserResponse ? null :
					new DialogInterface.OnClickListener()
					{
						/*
						 * It's only in the case that we are listening to the user's actions that
						 * this button will have a listener; otherwise it simply closes the dialog.
						 */
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							ConfirmDialogFragment.this.listener.onNegativeClick(
									ConfirmDialogFragment.this);
						}
					});
			
		/* Use the custom view, if any, as this dialog's contents. */
		if (this.customViewResId != 0)
			builder.setView(this.customViewResId);

		/*
		 * Get the AlertDialog from create().
		 */
		return builder.create();
	}
}
