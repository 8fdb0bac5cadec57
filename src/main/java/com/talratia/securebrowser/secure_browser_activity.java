/*
 * Declares an empty AppCompat activity with no behaviour of its own.
 */
package com.talratia.securebrowser;

import android.support.v7.app.AppCompatActivity;

public class secure_browser_activity extends AppCompatActivity
{
	
}
