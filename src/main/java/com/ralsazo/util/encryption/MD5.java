/*
 * Hashes a string with MD5 into a fixed 32-character hex text, which DiskBitmapCache uses as a
 * file name.
 */
package com.ralsazo.util.encryption;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** Lower-case hex MD5 of the UTF-8 bytes of str. */
	public static String GetMD5Code(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// b & 0xff maps the signed byte into 0..255 so %02x prints two digits, e.g. byte
				// -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
