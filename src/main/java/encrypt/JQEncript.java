package encrypt;

/**
 * Thin wrappers that pass both directions straight to JQBase64.
 */
public class JQEncript {

	public static String Encriptar(String clean) {
		String encodedBytes = JQBase64.encodeString(clean);

		return encodedBytes;
	}

	public static String Desencriptar(String encript) {

		String decodedBytes = JQBase64.decodeString(encript);
		
		return decodedBytes;
		
	}
}
