package encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 of the UTF-8 bytes of a text, the encoding of jaque.reg and jaque_default.ini.
 */
public class JQBase64 {

	public static String encodeString(String clean) {
		return Base64.getEncoder().encodeToString(clean.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeString(String encript) {
		return new String(Base64.getDecoder().decode(encript), StandardCharsets.UTF_8);
	}
}
