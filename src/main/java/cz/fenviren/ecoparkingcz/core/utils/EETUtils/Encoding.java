package cz.fenviren.ecoparkingcz.core.utils.EETUtils;

import android.util.Base64;
import android.util.Log;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class for data encoding.
 */

@SuppressWarnings("ALL")
public class Encoding {

    private static final String TAG = Encoding.class.getSimpleName();

    /**
     * Converts bytes to Base64 string.
     *
     * @param input bytes
     * @return String
     */
    public static String base64(byte[] input) {
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so callers that
        // need one line strip "\n" themselves.
        return Base64.encodeToString(input, Base64.DEFAULT);
    }

    /**
     * Encode a byte array with Base16 encoding.
     *
     * @param input bytes
     * @return String
     */
    public static String base16(byte[] input) {
        // Guava's base16 gives uppercase hex, two characters per byte, no separators: a 20-byte
        // SHA-1 digest becomes 40 characters.
        return BaseEncoding.base16().encode(input);
    }

    /**
     * Get SHA256 hash of input.
     *
     * @param input input
     * @return Byte
     */
    public static byte[] sha256Digest(byte[] input) {
        try {
            // A new MessageDigest is made on every call, so the method shares no state between
            // calls.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error initializing SHA256 message digest");
            // Callers get null, not an exception, when the algorithm is unavailable.
            return null;
        }
    }

    /**
     * Get SHA1 hash of input.
     *
     * @param input input
     * @return Byte
     */
    public static byte[] sha1Digest(byte[] input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(input);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error initializing SHA256 message digest");
            return null;
        }
    }
}
