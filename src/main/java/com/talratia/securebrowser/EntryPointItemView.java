/*
 * Provides one grid cell by inflating a layout that holds a back image, an icon and a label, and
 * storing the adapter position the cell stands for. Setters and getters look the child views up in
 * that layout on every call. getContextMenuInfo reports the stored position, so a context menu
 * opened on the cell knows which item it belongs to.
 */
package com.talratia.securebrowser;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EntryPointItemView extends LinearLayout {
	Context context;
	/**
	 * Stays 0 until the constructor or set_position changes it.
	 */
	int position = 0;
	View rootView;

	public EntryPointItemView(Context context, int pos) {
		super(context);
		this.context = context;
		this.position = pos;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.entry_point_grid, null);
		addView(rootView);

		ImageView _backImage = (ImageView) rootView.findViewById(R.id.backImage);
		// Colour 0 makes the back image's background transparent.
		_backImage.setBackgroundColor(0);
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return new AdapterView.AdapterContextMenuInfo(this, position, 0);
	}

	public ImageView get_image() {
		return (ImageView) (rootView.findViewById(R.id.image));
	}

	public int get_position() {
		return position;
	}

	public String get_text() {
		return ((TextView) (rootView.findViewById(R.id.text))).getText().toString();
	}

	public void set_image(int iconResId) {
		// A zero or negative resource id leaves the current icon in place.
		if (iconResId > 0) {
			ImageView image = (ImageView) rootView.findViewById(R.id.image);
			image.setImageResource(iconResId);
		}
	}

	public void set_position(int pos) {
		position = pos;
	}

	public void set_text(String text) {
		TextView t = (TextView) (rootView.findViewById(R.id.text));
		t.setText(text);
	}
}
