/*
 * Returns a random six-digit decimal string from a new SecureRandom made on each call.
 */
package com.telvivo.nuoche.util;

import java.security.SecureRandom;

public class RandomNumGet {
	// Six-digit number in [100000, 999998]
	public static String ForSixNumber(){
		SecureRandom r=new SecureRandom();
		// nextInt(899999) yields 0 to 899998, which gives the upper bound of 999998.
		int number=r.nextInt(899999)+100000;
		return number+"";
	}
}
