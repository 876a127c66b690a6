/*
 * Converts between bytes and lower-case hex text, checks whether text is hex, and splits URL query
 * strings into maps of decoded keys and values.
 */
package cn.syrerel.platform.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class StringUtil {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Lower-case hex, two characters a byte.
	 */
	public static String bin2hex(byte[] data) {
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift drops the sign bits, so byte 0xA5 (-91) gives HEX[10] and
			// HEX[5], which is "a5".
			builder.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return builder.toString();
	}

	/**
	 * The bytes of a hex string of even length, either case.
	 */
	public static byte[] hex2bin(String hex) {
		// An odd length drops the last character, and a pair that is not hex throws
		// NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}

	public static boolean isHex(String text) {
		return text != null && text.matches("[0-9a-fA-F]+");
	}

	/**
	 * "a=1&b=x%20y" gives {a=1, b=x y}; a pair without '=' gets an empty value.
	 */
	public static HashMap<String, String> parseHttpQuery(String query) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (query == null) {
			return map;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			// Only the first '=' splits the pair, so "a=b=c" gives key a with value "b=c". A
			// repeated key keeps its last value.
			String value = i < 0 ? "" : pair.substring(i + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// A pair that fails to decode, such as one with a stray %, is stored as it stands.
				map.put(key, value);
			}
		}
		return map;
	}
}
