/*
 * Branding settings for the app: the constructor starts every field empty, lets the native
 * configuration fill this object, decodes the theme color, and finally gives default names to any
 * bar icon still empty.
 */
package com.talratia.securebrowser.tools;

import android.graphics.Color;

import com.talratia.securebrowser.jni.natives;

public class branding_info
{
	public String _app_name;
	public String _download_link;
	public int _theme_color;
	public String _bar_bank_arrow_image;
	public String _bar_bank_arrow_image_highlighted;
	public String _bar_login_icon_highlighted;
	public String _bar_home_icon_highlighted;
	public String _bar_login_icon;
	public String _bar_home_icon;
	public String _home_url;
	public String _login_url;
	public String _cdm_project_id;
	public boolean _phishing_alert_user;

	public branding_info()
	{
		_app_name = "";
		_download_link = "";
		_theme_color = 0;
		_bar_bank_arrow_image = "";
		_bar_bank_arrow_image_highlighted = "";
		_bar_login_icon = "";
		_bar_home_icon = "";
		_bar_login_icon_highlighted = "";
		_bar_home_icon_highlighted = "";
		_home_url = "";
		_login_url = "";
		_cdm_project_id = "";
		_phishing_alert_user = false;
		
		// Order matters: configured values must be in place before set_defaults looks for empty
		// icon names.
		set_values_from_configuration();
		set_defaults();
	}

	/**
	 * Decodes a color packed as decimal digits RRRGGGBBB: 255128000 gives r 255, g 128, b 0. Zero
	 * stays 0 rather than becoming opaque black.
	 */
	private int adjust_color(int value)
	{
		if (0 == value)
		{
			return 0;
		}

		int r = value / 1000000;
		int g = (value - 1000000*r) / 1000;
		int b = value - 1000000*r - 1000*g;

		return Color.rgb(r, g, b);
	}

	/**
	 * Only the four bar icons get defaults; the other strings may stay empty.
	 */
	private void set_defaults()
	{
		if (_bar_login_icon.length() == 0)
			_bar_login_icon = "bar_login.png";
		if (_bar_home_icon.length() == 0)
			_bar_home_icon = "bar_home.png";
		if (_bar_login_icon_highlighted.length() == 0)
			_bar_login_icon_highlighted = "bar_login_highlighted.png";
		if (_bar_home_icon_highlighted.length() == 0)
			_bar_home_icon_highlighted = "bar_home_highlighted.png";
	}
	
	private void set_values_from_configuration()
	{
		natives.getConfigurable(this);
		_theme_color = adjust_color(_theme_color);
	}
}
