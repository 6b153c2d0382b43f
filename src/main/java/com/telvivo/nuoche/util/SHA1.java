/*
 * Hashes text with whichever MessageDigest algorithm the caller names, not only SHA-1, and
 * hex-encodes the result; an unknown name becomes an IllegalArgumentException.
 */
package com.telvivo.nuoche.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {
	/**
	 * The digest of text's UTF-8 bytes under the given algorithm, in lower-case hex.
	 */
	public static String Encrypt(String text, String algorithm) {
		try {
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps leading zeros and prints each byte as unsigned, so 10 gives "0a" and
				// -1 gives "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
