package cz.fenviren.ecoparkingcz.core.utils.EETUtils;

import cz.fenviren.ecoparkingcz.core.Entity.EET.SoapEnvelope;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import nu.xom.ParsingException;

/**
 * Class for generating EET reference code (tokens).
 */

@SuppressWarnings("ALL")
public class TokenMaker {

    /**
     * This is static, so every TokenMaker instance shares it.
     */
    public static SoapEnvelope envelope;

    private KeyStore keystore;
    private String alias;
    private String password;
    private String plaintext;
    /**
     * Null means the plaintext is not signed yet or signing failed; signIfNotSigned() retries in
     * that case.
     */
    private byte[] pkpBytes = null;

    /**
     * Initialize the class.
     *
     * @param alias     key alias
     * @param keystore  keystore
     * @param password  keystore password
     * @param plaintext text to be signed
     * @throws Exception
     */
    public void init(String alias, KeyStore keystore, String password, String plaintext) throws Exception {
        this.alias = alias;
        this.keystore = keystore;
        this.password = password;
        this.plaintext = plaintext;

        // Signing happens here, but its failures are swallowed, so init() can return normally
        // while pkpBytes is still null.
        sign();
    }

    /**
     * Signs the plaintext as UTF-8 with SHA256withRSA and keeps the result in pkpBytes.
     */
    private void sign() {
        try {
            // Extract the private key from the keystore
            PrivateKey privateKey = (PrivateKey) keystore.getKey(alias, password.toCharArray());

            //Create a signature object based on the private key
            Signature signature = Signature.getInstance("SHA256withRSA");

            // initialize the signature instance
            signature.initSign(privateKey);

            // update the signature instance with the text to be signed
            signature.update(plaintext.getBytes(StandardCharsets.UTF_8));

            //generate the PKP digital signature based on the initialized key
            pkpBytes = signature.sign();

        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | UnrecoverableKeyException
                | KeyStoreException ignored) {
        }
    }

    /**
     * Uses the same key and algorithm as sign(), but for any string, and returns the signature
     * instead of storing it. Returns null on failure.
     */
    private byte[] sign(String data) {
        try {
            // Extract the private key from the keystore
            PrivateKey privateKey = (PrivateKey) keystore.getKey(alias, password.toCharArray());

            // Create a signature object based on the private key
            Signature signature = Signature.getInstance("SHA256withRSA");

            // Initialize the signature instance
            signature.initSign(privateKey);

            // Update the signature instance with the text to be signed
            signature.update(data.getBytes(StandardCharsets.UTF_8));

            // Generate the PKP digital signature based on the initialized key
            return signature.sign();

        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | KeyStoreException
                | UnrecoverableKeyException e1) {
        }
        return null;
    }

    /**
     * Lets getBkp() and getPkp() be called in any order, with at most one stored signature.
     */
    private void signIfNotSigned() {
        if (pkpBytes == null) {
            sign();
        }
    }

    /**
     * Get BKP.
     *
     * @return String
     */
    public String getBkp() {
        signIfNotSigned();
        if (pkpBytes == null) {
            return null;
        }
        // Generate SHA1 message digest from PKP
        byte[] bkpBytes = Encoding.sha1Digest(pkpBytes);
        String bkpString = Encoding.base16(bkpBytes).replace("\n", "");
        // Splits the 40 hex characters into five groups of eight joined by dashes, 44 characters
        // in all. substring(32) takes the last eight.
        return bkpString.substring(0, 8) + "-" + bkpString.substring(8, 16) + "-" + bkpString.substring(16, 24) + "-"
                + bkpString.substring(24, 32) + "-" + bkpString.substring(32);
    }

    /**
     * Get PKP.
     *
     * @return String
     */
    public String getPkp() {
        signIfNotSigned();
        if (pkpBytes == null) {
            return null;
        }
        // Removes the line breaks that Base64.DEFAULT puts into long output.
        return Encoding.base64(pkpBytes).replace("\n", "");
    }

    /**
     * Generate a SHA256 hash/digest of canonized XML document represented by the envelope.
     *
     * @param envelope envelope
     * @return String
     */
    public String getDigestValue(SoapEnvelope envelope) {
        String result = "";
        try {
            String canonizedXmlAsString = XmlSerializationHelper.canonizedFromEnvelope(envelope.body);
            // A SHA-256 digest is 32 bytes, which is 44 Base64 characters and fits on one line.
            // trim() drops the trailing newline.
            result = Encoding.base64(Encoding.sha256Digest(canonizedXmlAsString.getBytes(StandardCharsets.UTF_8)))
                    .trim();
        } catch (ParsingException | IOException ignored) {
        }
        // Returns "" if canonicalization fails.
        return result.replace("\n", "");
    }

    /**
     * Generate a SHA256 hash/digest of the given string.
     *
     * @param element element
     * @return String
     */
    public String getDigestValue(String element) {
        // Unlike the envelope variant, this returns null, not "", when anything fails.
        String result = null;
        try {
            result = Encoding.base64(Encoding.sha256Digest(element.getBytes(StandardCharsets.UTF_8))).trim();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Get the certificate in X.509 (base64) encoding.
     *
     * @return String
     */
    public String getBinarySecurityToken() {
        String result = "";
        try {
            // The certificate is taken from the same alias as the signing key.
            X509Certificate x509Certificate = ((X509Certificate) keystore.getCertificate(alias));
            result = Encoding.base64(x509Certificate.getEncoded());
        } catch (KeyStoreException | CertificateEncodingException e) {
        }
        return result.replace("\n", "");
    }

    /**
     * Generate a signed value of the canonized SignedInfo element from the envelope.
     *
     * @param envelope envelope
     * @return String
     */
    public String getSignatureValue(SoapEnvelope envelope) {
        try {
            String signedInfo = XmlSerializationHelper.canonizedFromEnvelope(envelope.header.security.signature.signedInfo);

            // Adds a soap namespace declaration to the SignedInfo start tag before signing. This
            // only happens if the start tag matches this text exactly; otherwise the string is
            // signed unchanged.
            signedInfo = signedInfo.replace("<ds:SignedInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">", "<ds:SignedInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");

            byte[] bytes = sign(signedInfo);
            if (bytes == null) {
                return null;
            }
            return Encoding.base64(bytes).replace("\n", "");
        } catch (IOException | ParsingException e) {
            return null;
        }
    }

    /**
     * Generate a signed value of the given SignedInfo element.
     *
     * @param signedInfo SignedInfo element as string
     * @return String
     */
    public String getSignatureValue(String signedInfo) {
        signedInfo = signedInfo.replace("<ds:SignedInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\">", "<ds:SignedInfo xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
        byte[] bytes = sign(signedInfo);
        if (bytes == null) {
            return null;
        }
        // No "\n" removal here, so the result keeps the Base64.DEFAULT line breaks once it passes
        // 76 characters.
        return Encoding.base64(bytes);
    }
}
