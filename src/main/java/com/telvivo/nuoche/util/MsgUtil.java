/*
 * Static helpers that show toasts and alert dialogs from string resources or text. The resource-id
 * toast overloads resolve the text through the given Context and pass it to the String overloads.
 * Dialogs are built with AlertDialog.Builder and shown at once, using R.string.c_ok and
 * R.string.c_cancel as button labels.
 */
package com.telvivo.nuoche.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telvivo.nuoche.R;

public class MsgUtil {
	public static void error(Context mContext)
	{
		ToastShort(mContext, R.string.err_other);
	}
	
	
	public static void ToastLong(Context mContext,int resId)
	{
		ToastLong(mContext, mContext.getString(resId));
	}
	
	public static void ToastLong(Context mContext, String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void ToastShort(Context mContext, int resId)
	{
		ToastShort(mContext, mContext.getString(resId));
	}
	
	public static void ToastShort(Context mContext, String msg)
	{
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows R.string.err_net as a short toast; the list adapters call it when a delete fails.
	 */
	public static void ToastNetErr(Context mContext) {
		ToastShort(mContext,mContext.getString(R.string.err_net));
	}

	/**
	 * Info dialog with the c_info_title title and an OK button whose null listener only dismisses.
	 */
	public static void Alert(Context context, int msgResId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.c_info_title);
		dialog.setMessage(msgResId);
		dialog.setPositiveButton(R.string.c_ok,null);
		dialog.show();
	}

	/**
	 * The callback gets the positive-button click and also any cancel, which arrives as which 0.
	 * It must not be null if the dialog can be cancelled.
	 */
	public static void Alert(Context context, int msgResId, int txtResId, final DialogInterface.OnClickListener callback) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.c_info_title);
		dialog.setMessage(msgResId);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					callback.onClick(dialogInterface, 0);
				}
			});
		// Swallow the back and menu keys
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Returning true consumes back and menu; every other key returns false and
					// gets the dialog's usual handling.
					boolean handled = false;
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
						case KeyEvent.KEYCODE_MENU:
							handled = true;
							break;
					}
					return handled;
				}
			});
		dialog.setPositiveButton(txtResId, callback);
		dialog.show();
	}

	/**
	 * Two-button dialog where OK runs callback and Cancel, having a null listener, only dismisses.
	 */
	public static void Confirm(Context context, int titleResId, int msgResId, DialogInterface.OnClickListener callback) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(titleResId);
		dialog.setMessage(msgResId);
		dialog.setPositiveButton(R.string.c_ok, callback);
		dialog.setNegativeButton(R.string.c_cancel, null);
		dialog.show();
	}

	/**
	 * Same as the titled Confirm, but no title is set.
	 */
	public static void Confirm(Context context, int msgResId, DialogInterface.OnClickListener callback) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msgResId);
		dialog.setPositiveButton(R.string.c_ok, callback);
		dialog.setNegativeButton(R.string.c_cancel, null);
		dialog.show();
	}
}
