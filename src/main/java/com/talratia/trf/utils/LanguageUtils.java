/*
 * Reads the language code from the locale of the context's resource configuration.
 */
package com.talratia.trf.utils;

import android.content.Context;

public class LanguageUtils
{
	public static String GetAppLanguageCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	};
}
