package com.telvivo.nuoche.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/**
 * Recomputes GlobalApp.isNeting on each connectivity broadcast.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		checkNetState(context);
    }
	   /**
	    * Sets isNeting true if Wi-Fi is connected, otherwise true only if mobile data is
	    * connected. GlobalApp.getIsNeting also calls this for on-demand checks.
	    */
	   public static void checkNetState(Context context) {
		// 先检查 WIFI，再检查移动网络
		   	  boolean netstate = false;
		      ConnectivityManager connManager = (ConnectivityManager)     
		    		 context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		      // Assumes the application context is a GlobalApp.
		      GlobalApp globalApplication = (GlobalApp)context.getApplicationContext();
		      // The variable mobile first holds the Wi-Fi state and is then reused for mobile
		      // data.
		      State mobile = connManager.getNetworkInfo(
		                ConnectivityManager.TYPE_WIFI).getState();
		        if (State.CONNECTED == mobile) {
		        	netstate = true;
		            globalApplication.isNeting=netstate;
		        } else {
		        	netstate = false;
		        	globalApplication.isNeting=netstate;
		            // A device with no mobile radio, such as a Wi-Fi-only tablet, has no mobile info.
		            NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		            mobile = mobileInfo == null ? State.DISCONNECTED : mobileInfo.getState();
		            if (State.CONNECTED == mobile) {
		            	netstate = true;
		            	globalApplication.isNeting=netstate;
		            } else {
		            	netstate = false;
		            	globalApplication.isNeting=netstate;
		            }
		        }

	    }

}
