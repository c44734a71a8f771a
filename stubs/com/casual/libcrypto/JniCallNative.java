// Stand-in for the app's native crypto library (libcrypto JNI): the same two entry points,
// implemented in plain Java with AES/ECB/PKCS5Padding and a fixed key, Base64 (standard) text.
package com.casual.libcrypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class JniCallNative {
    /** The 16-byte AES key shared by the app and the backend stand-in. */
    private static final byte[] KEY = "Sv7#kQ2mX9pL4wZr".getBytes(StandardCharsets.US_ASCII);
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private JniCallNative() {
    }

    /** Base64 ciphertext -> UTF-8 plain text; throws IllegalArgumentException on bad input. */
    public static String Decrypt(String base64) {
        if (base64 == null) {
            throw new IllegalArgumentException("Decrypt: null input");
        }
        String compact = base64.replaceAll("\\s+", "");
        if (compact.isEmpty()) {
            throw new IllegalArgumentException("Decrypt: empty input");
        }
        try {
            byte[] cipherText = Base64.getDecoder().decode(compact);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Decrypt: bad input: " + e.getMessage(), e);
        }
    }

    /** UTF-8 plain text -> Base64 ciphertext. */
    public static String Encrypt(String plain) {
        if (plain == null) {
            throw new IllegalArgumentException("Encrypt: null input");
        }
        try {
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(cipherText);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encrypt failed: " + e.getMessage(), e);
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance(TRANSFORMATION);
        c.init(mode, new SecretKeySpec(KEY, "AES"));
        return c;
    }
}
