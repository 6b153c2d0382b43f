/*
 * Casts the Application of an Activity or Service to GlobalApp; the cast throws ClassCastException
 * unless GlobalApp is the app's Application class.
 */
package com.telvivo.nuoche.core;

import android.app.Activity;
import android.app.Service;

public class BizMgr {
	public static GlobalApp getApp(Activity act) {
		return (GlobalApp) act.getApplication();
	}
	public static GlobalApp getApp(Service service){
		return (GlobalApp) service.getApplication();
	}

}
