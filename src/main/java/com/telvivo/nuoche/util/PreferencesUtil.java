/*
 * Reads and writes string and boolean values in a private SharedPreferences file named at
 * construction. All writes go through one shared Editor and stay pending until commit is called.
 * Callers must call commit after save or saveBoolean for the values to be stored.
 */
package com.telvivo.nuoche.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	private Context mContext = null;
	private String mFileName = "";
	private SharedPreferences mPreferences = null;
	private SharedPreferences.Editor mEditor = null;
	private Boolean encrypt = false;

	public PreferencesUtil(Context context, String fileName) {
		mContext = context;
		mFileName = fileName;
		mPreferences = mContext.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	public void save(String key, String value) {
		try {
			if (encrypt)
				value = EncryptUtil.Encrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mEditor.putString(key, value);
	}
	public  void saveBoolean(String key,boolean value){
		mEditor.putBoolean(key, value);
	}
	public boolean getBoolean(String key){
		// A key that was never saved reads as true.
		return mPreferences.getBoolean(key, true);
	}

	public String getValue(String key) {
		// A missing key reads as the empty string.
		String value =mPreferences.getString(key, "");
		try {
			if (encrypt)
				value = EncryptUtil.Decrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return value;
	}
	public boolean commit() {
		return mEditor.commit();
	}
}
