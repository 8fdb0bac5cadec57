package com.talratia.securebrowser;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talratia.securebrowser.model.model;

/**
 * contains information about the current version of the program
 * activity_about
 */
public class activity_about extends AppCompatActivity {

	/* (non-Javadoc)
	 * called on creation of activity
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);

		final TextView version = (TextView) findViewById(R.id.version);
		final TextView agent_key = (TextView) findViewById(R.id.agentKey);
		final TextView conf_version = (TextView) findViewById(R.id.confVersion);
		final TextView tasConf_version = (TextView) findViewById(R.id.tasConfVersion);

		model.general_info info = ((whisk_application)getApplication()).getGeneralInfo();
		version.setText(info._version);
		agent_key.setText(info._agent_key);
		// The versions are ints, and setText(int) would treat them as resource ids, so they are
		// turned into strings first.
		conf_version.setText(Integer.valueOf(info._conf_version).toString());
		tasConf_version.setText(Integer.valueOf(info._tas_conf_version).toString());

		// Tapping the agent key copies its shown text to the clipboard.
		agent_key.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Context context = activity_about.this;
				String text = ((TextView)v).getText().toString();

				// ClipData and setPrimaryClip were added in Honeycomb; below it the plain setText
				// call is used instead.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("", text);
					clipboard.setPrimaryClip(clip);
				} else {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
					clipboard.setText(text);
				}
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
			// The up arrow enabled in onCreate arrives as android.R.id.home, and finishing returns
			// to the activity that started this one.
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
}
