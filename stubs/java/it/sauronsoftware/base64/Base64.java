// Stand-in for the sauronsoftware Base64 library (not served by any registry): hands on to
// java.util.Base64.
package it.sauronsoftware.base64;

import java.util.Arrays;

public class Base64 {
	public static byte[] encode(byte[] bytes, int length) {
		return java.util.Base64.getEncoder().encode(Arrays.copyOf(bytes, length));
	}

	public static byte[] decode(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
