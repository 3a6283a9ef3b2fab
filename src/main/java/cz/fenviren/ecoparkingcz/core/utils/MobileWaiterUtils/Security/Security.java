package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the mobile-waiter protocol. Both sides of a message, the waiter requests
 * (GetKasaRequest / GetKasaParser) and the till's small web server (NewConnection), pass their
 * text through encrypt before sending and through decrypt after receiving. AES-128 in CBC mode
 * with a fresh random IV per message; the output is Base64 of IV followed by the cipher text, so
 * decrypt(encrypt(x)) gives x back.
 */
public class Security {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    /**
     * Shared secret of the till and the waiter devices; the AES key is the first 16 bytes of its
     * SHA-256 digest.
     */
    private static final String SHARED_SECRET = "mobile-waiter-protocol";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(SHARED_SECRET.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * Encrypts UTF-8 text. The result is Base64 on one line, with no line breaks.
     */
    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));

        byte[] message = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, message, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, message, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(message, Base64.NO_WRAP);
    }

    /**
     * Reverses encrypt. Text that is not Base64, too short or not made with the shared key throws.
     */
    public static String decrypt(String encoded) throws Exception {
        byte[] message = Base64.decode(encoded.trim(), Base64.NO_WRAP);
        if (message.length <= IV_LENGTH) {
            throw new IllegalArgumentException("Message too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(message, 0, IV_LENGTH));
        byte[] plain = cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }
}
