/*
 * Builds a GtProgressDialog and sets its message once at construction.
 */
package com.telvivo.nuoche.ui.widget;

import android.content.Context;

/**
 * A progress dialog that shows the given message.
 */
public class CustomProgressDialog extends GtProgressDialog {
	public CustomProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
