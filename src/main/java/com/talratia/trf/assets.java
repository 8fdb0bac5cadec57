/*
 * Reads this app's bundled assets: one helper lists a folder and the other loads a whole asset
 * into a byte array. A list failure returns null, while a read failure sets the inherited error
 * fields on the instance and returns whatever bytes were read before the failure.
 */
package com.talratia.trf;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class assets extends ErrorStatus {
	
	assets(){
	}
	
	public static String[] get_assets_list(Context context,String folder){
		
	    AssetManager assetManager = context.getAssets();
	    String[] res = null;
	    try {
			res = assetManager.list(folder);
		} catch (IOException e) {
		
		}
		return res;
	}
	
	byte[] get_asset(Context context,String name){
		
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    
		try {
			byte[] buffer= new byte[500];
			
			// Read from the asset
			InputStream myInput = context.getAssets().open(name);
			int  size=myInput.read(buffer);

			// read returns -1 at the end of the stream, which ends the loop; the 500-byte buffer
			// is only a chunk size, not a limit on the asset size.
			while(size>0)
			{
			     out.write(buffer,0,size);
			     size=myInput.read(buffer);
			}
			myInput.close();
		}
		catch (Exception e){
			// The output stream is still returned, so callers must check is_error to tell a
			// partial or empty read from a real empty asset.
			_last_error_code = ERR_CODE_GENERAL;
			_last_error_text = e.getMessage();
		}
		
		return out.toByteArray();
	}
}
