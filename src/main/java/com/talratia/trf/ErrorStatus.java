/*
 * Holds the last error code and text that subclasses set on failure; is_error reports any code
 * other than ERR_CODE_NONE (0), and the text starts empty.
 */
package com.talratia.trf;

public class ErrorStatus {
	
	public static final int ERR_CODE_NONE =  0;
	public static final int ERR_CODE_GENERAL = -100;
	
	protected int 		_last_error_code = ERR_CODE_NONE;
	protected String 	_last_error_text = ""; 
	
	public int get_last_error_code(){
		return _last_error_code;
	}		
	public String get_last_error_text(){
		return _last_error_text;
	}
	public boolean is_error(){
		return _last_error_code != ERR_CODE_NONE;
	}
}
