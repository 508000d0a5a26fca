/*
 * Wraps JQBase64: Encriptar passes text to encodeString and Desencriptar to decodeString, with
 * nothing else done.
 */
package encrypt;

public class JQEncript {

	public static String Encriptar(String clean) {
		return JQBase64.encodeString(clean);
	}

	public static String Desencriptar(String encript) {
		return JQBase64.decodeString(encript);
	}
}
