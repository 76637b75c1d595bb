/*
 * Blank checks and hex digests of text. MD5 backs encrypt, encode and hash; SHA-1 backs digest;
 * both share hex, which hashes the UTF-8 bytes.
 */
package app.device.vendor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringUtils {

    public static boolean isBlank(CharSequence text) {
        // Whitespace-only text counts as blank, as does null.
        return text == null || text.toString().trim().isEmpty();
    }

    public static CharSequence trim(CharSequence text) {
        // Null becomes "" so callers never get null back.
        return text == null ? "" : text.toString().trim();
    }

    private static String hex(String algorithm, String text) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // Null text is hashed as the empty string instead of failing.
            byte[] bytes = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, so MD5 gives 32 characters and SHA-1
                // gives 40.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A missing algorithm surfaces as an unchecked exception, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 in lowercase hex: how passwords and codes are sent.
     */
    public static String encrypt(String text) {
        return hex("MD5", text);
    }

    public static String encode(String text) {
        return encrypt(text);
    }

    public static String hash(String text) {
        return encrypt(text);
    }

    /**
     * SHA-1 in lowercase hex, for request tokens.
     */
    public static String digest(String text) {
        return hex("SHA-1", text);
    }
}
