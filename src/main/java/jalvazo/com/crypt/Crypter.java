/*
 * The key is fixed at construction as the first 16 of the 32 SHA-256 bytes of the key string's
 * UTF-8, which makes an AES-128 key. decrypt makes a fresh Cipher on every call. Bad Base64 throws
 * IllegalArgumentException, and a wrong key or damaged code usually fails the padding check with a
 * GeneralSecurityException.
 */
package jalvazo.com.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a licence code (AES, in Base64) back into its text; the AES key is made from the key
 * string.
 */
public final class Crypter {

    private SecretKeySpec key;

    public Crypter(String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public String decrypt(String code) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, this.key);
        byte[] text = cipher.doFinal(Base64.getDecoder().decode(code));
        return new String(text, StandardCharsets.UTF_8);
    }
}
