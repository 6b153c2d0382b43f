/*
 * Hands every caller the one NuoCheAccess created at class load.
 */
package com.telvivo.nuoche.access;

import com.telvivo.nuoche.access.interfaces.INuoChe;

public class AccessFactory {
	private static final INuoChe mINuoChe = new NuoCheAccess();

	public static INuoChe getINuoChe() {
		return mINuoChe;
	}
}
