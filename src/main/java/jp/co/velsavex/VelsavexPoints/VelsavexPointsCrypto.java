/*
 * The XOR is its own inverse, so PointsProviderTest's encode, run with the same key, produces what
 * decode takes back.
 */
package jp.co.velsavex.VelsavexPoints;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The encoding other apps use for the points they write: Base64 of the UTF-8 text XORed with the
 * key's bytes in turn.
 */
public class VelsavexPointsCrypto {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String decode(String key, String data) {
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		byte[] keyBytes = key.getBytes(UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			// For example, with a 7-byte key, byte 7 wraps around to key byte 0.
			bytes[i] ^= keyBytes[i % keyBytes.length];
		}
		return new String(bytes, UTF_8);
	}
}
