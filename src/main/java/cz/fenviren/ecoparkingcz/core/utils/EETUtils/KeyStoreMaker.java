/*
 * Loads a PKCS12 keystore from a file with a password, saves through PrefUtils the alias of a key
 * entry that also has a certificate, and keeps the loaded store in a static field that getKeystore
 * returns. init has to succeed before getKeystore gives anything but null.
 */
package cz.fenviren.ecoparkingcz.core.utils.EETUtils;

import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Enumeration;

/**
 * Class representing a PKCS12 KeyStore file.
 */

public class KeyStoreMaker {

    private static KeyStore keystore;
    private static String alias;

    /**
     * Initialize a keystore instance.
     *
     * @param filename filename
     * @param password password
     * @return keystore
     */
    public static KeyStore init(String filename, String password) {
        KeyStore keystore;
        try {
            keystore = KeyStore.getInstance("pkcs12");
            // The stream is closed by try-with-resources even when load throws.
            try (FileInputStream inputStream = new FileInputStream(filename)) {
                keystore.load(inputStream, password.toCharArray());
            }

            // The last alias holding both a key and a certificate is stored
            Enumeration enumeration = keystore.aliases();
            while (enumeration.hasMoreElements()) {
                String keyAlias = (String) enumeration.nextElement();
                Key key = keystore.getKey(keyAlias, password.toCharArray());

                if ((key != null) && (keystore.getCertificate(keyAlias) != null)) {
                    PrefUtils.setEetAlias(keyAlias);
                }
            }

            setKeystore(keystore);
            return keystore;
        } catch (Exception | Error e) {
            // Any failure, such as a missing file or a wrong password, gives null, and the static
            // field keeps whatever an earlier successful init set; the alias preference may
            // already have been updated by then.
            return null;
        }
    }

    /**
     * Returns null until init has succeeded once.
     */
    public static KeyStore getKeystore() {
        return keystore;
    }

    private static void setKeystore(KeyStore keystore) {
        KeyStoreMaker.keystore = keystore;
    }
}
