/*
 * Builds a session ID as the Base64 of a random six-digit number followed by the current epoch
 * milliseconds.
 */
package org.talend.core.tis.sign;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public class SignerSessionUtil {

	public static String generateSessionId() {
		SecureRandom secureRandom = new SecureRandom();
		// With d in [0,1), (1 + d*9)*100000 lies in [100000, 1000000), so truncation always gives
		// six digits; for example, d=0.5 gives 550000.
		String randomCode = String.valueOf((int) ((1 + secureRandom.nextDouble() * 9) * 100000));
		randomCode = randomCode + String.valueOf(System.currentTimeMillis());
		return Base64.getEncoder().encodeToString((randomCode).getBytes(StandardCharsets.UTF_8));
	}
}
