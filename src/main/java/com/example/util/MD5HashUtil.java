/*
 * Hashes the UTF-8 bytes of text with MD5 and returns the 16-byte digest as 32 hex digits.
 */
package com.example.util;

import java.security.MessageDigest;

/**
 * MD5签名
 */
public class MD5HashUtil {
	/**
	 * 返回小写十六进制的MD5值
	 */
	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte such as -1 from being sign-extended, so
				// it prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
