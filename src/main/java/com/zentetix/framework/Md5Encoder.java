package com.zentetix.framework;

import java.security.MessageDigest;

public class Md5Encoder {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of the text ("" for null).
	 */
	public static String encode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
