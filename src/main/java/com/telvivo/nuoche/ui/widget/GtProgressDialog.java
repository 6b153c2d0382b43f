/*
 * Wraps ProgressDialog with a loading message read from a string resource, and can block the back
 * key so the dialog stays up until hideLoad dismisses it.
 */
package com.telvivo.nuoche.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class GtProgressDialog extends ProgressDialog
{
	public GtProgressDialog(Context context) {
		super(context);
		// Touches outside the dialog never close it.
		this.setCanceledOnTouchOutside(false);
	}

	public void showLoad(int resId) {
		setMessage(getContext().getString(resId));
		show();
	}


	public void hideLoad() {
		if (this != null) {
			dismiss();
		}
	}

	public GtProgressDialog(Context context,Boolean filterInput) {
		this(context);
		// filterInput must not be null, since it is unboxed here.
		if(filterInput){
			// Swallow the back key
			this.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK){
						return true;
					}
					return false;
				}
			});
		}
	}
}
