/*
 * Keeps GlobalApp.isNeting in step with connectivity. The receiver rechecks on each broadcast it
 * gets, and GlobalApp.getIsNeting runs the same static check before every read. The flag ends true
 * if Wi-Fi is connected, otherwise true if mobile data is connected, and false in every other
 * case.
 */
package com.telvivo.nuoche.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		checkNetState(context);
    }
	   public static void checkNetState(Context context) {
		// 先检查 WIFI，再检查移动网络
		      ConnectivityManager connManager = (ConnectivityManager)     
		    		 context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		      // The application context must be a GlobalApp, or this cast throws.
		      GlobalApp globalApplication = (GlobalApp)context.getApplicationContext();
		      State state = connManager.getNetworkInfo(
		                ConnectivityManager.TYPE_WIFI).getState();
		        if (State.CONNECTED == state) {
		            globalApplication.isNeting=true;
		        } else {
		        	// Cleared first so the flag stays false unless the mobile check below finds a
		        	// connection.
		        	globalApplication.isNeting=false;
		            // A device with no mobile radio, such as a Wi-Fi-only tablet, has no mobile info.
		            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		            state = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
		            if (State.CONNECTED == state) {
		            	globalApplication.isNeting=true;
		            } else {
		            	globalApplication.isNeting=false;
		            }
		        }

	    }

}
