/*
 * Reports whether external storage is mounted read-write; a read-only mount or absent card gives
 * false.
 */
package com.telvivo.nuoche.util;

import android.os.Environment;

public class SDUtil {
    public static boolean existSDCard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;  
        else
            return false;  
    }  
}
