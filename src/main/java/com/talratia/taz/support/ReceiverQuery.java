/*
 * Queries the package manager for broadcast receivers matching an Intent with the given action,
 * and wraps each ResolveInfo in a ReceiverInfo, keeping the returned order.
 */
package com.talratia.taz.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * find active receivers for the context provided and for the action passed.
 */


public final class ReceiverQuery {

	      public static ArrayList<ReceiverInfo> queryReceivers(Context context, String action){
		  ArrayList<ReceiverInfo> receivers=null;
		  Intent intent=new Intent(action);
		  PackageManager packageManager=context.getPackageManager();
		  // These flags ask for the matched filter and the intent filter details to be included
		  // with each result.
		  List<ResolveInfo> resolveInfo=packageManager.queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_INTENT_FILTERS);
		  int size=resolveInfo.size();
		  // The list is presized to the result count, and no matches yields an empty list rather
		  // than null.
		  receivers=new ArrayList<ReceiverInfo>(size);
		  for (int i=0;i<size;i++){
		     ReceiverInfo receiver=new ReceiverInfo(resolveInfo.get(i));
		     receivers.add(receiver);
		  }
		  return receivers;
	 }



	 
	
}
