/*
 * Builds the POST that asks the licence server whether a licence key is valid and parses the reply
 * with LicenceParser into a Response of LicenceResponse. The key given to the constructor is sent
 * in a form-encoded body together with the device hardware id, a fixed type, a fixed version and
 * the EET setting from PrefUtils. For TLS it supplies a context that trusts one CA certificate
 * read from a file, and a verifier that accepts one hostname. getHTTPS turns HTTPS on only from
 * API level 21.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import android.os.Build;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.LicenceParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

/**
 * LicenceRequest.java
 * Vytvori licencni request
 */
public class LicenceRequest extends Request {


    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    /**
     * Licence key from the constructor. It must be non-null, because getContent passes it to
     * URLEncoder.encode, which throws NullPointerException on null.
     */
    private String licence;

    public LicenceRequest(String licenceEntity) {
        licence = licenceEntity;
    }



    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public Response<LicenceResponse> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        LicenceParser parser = new LicenceParser();
        return parser.parse(inputStream);
    }

    @Override
    public String getAddress(){
        // Fixed endpoint; its host is the one name getHostnameVerifier accepts.
        return "https://licence.vendor.example/isValid.php";
    }

    /**
     * Form encoded body with hwid, licence, type, version and EET flag
     *
     * @return content of the request, empty if encoding fails
     */
    @Override
    public byte[] getContent(){
        StringBuilder content = new StringBuilder();
        String result = "";
        try {
            result = content.append("hwid=").append(URLEncoder.encode(App.getHWID(), "UTF-8")).append("&")
                    .append("licence=").append(URLEncoder.encode(licence, "UTF-8")).append("&")
                    .append("type=").append(URLEncoder.encode("mUnspecificate", "UTF-8")).append("&")
                    .append("verze=").append("1.3.5.6").append("&")
                    .append("eet=").append(PrefUtils.isEetUse() ? "1" : "0").toString();
        }
        catch (UnsupportedEncodingException e){}
        // If encoding threw, result is still "" and an empty array is returned. getBytes uses the
        // platform default charset, but URL-encoded text is plain ASCII.
        return result.getBytes();
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    /**
     * returns hostname verifier used for HTTPS requests
     *
     * @return HostnameVerifier accepting only the licence server host
     */
    @Override
    public HostnameVerifier getHostnameVerifier(){
        try {
            return new HostnameVerifier() {
                /**
                 * verifier for https request
                 *
                 * @param hostname host name of the server
                 * @param session not used
                 * @return true if the hostname is the licence server
                 */
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Exact, case-sensitive comparison with one host name; the session argument
                    // plays no part in the result.
                    return hostname.equals("licence.vendor.example");
                }
            };
        }
        catch (Exception e){
            return null;
        }
    }

    @Override
    public SSLContext getSSLContext(){

        // Load CAs from an InputStream

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The relative path resolves against the process working directory. A missing file
            // throws here, and the outer catch ends the method with null.
            InputStream caInput = new BufferedInputStream(new FileInputStream("load-der.crt"));
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                // Prints the certificate subject to standard output; the cast holds because the
                // X.509 factory produces X509Certificate objects.
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                // Closed in finally, so the stream is released even when parsing the certificate
                // fails.
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore, so the CA stored next is its
            // only entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Only the trust managers from tmf are set, so the context trusts the single CA loaded
            // above. A null SecureRandom lets the provider choose its default.
            context.init(null, tmf.getTrustManagers(), null);

            return context;
        } catch (Exception e) {

        }
        // Every exception above is swallowed, including a missing file, a bad certificate or a
        // keystore or TLS setup error, and null is returned.
        return null;
    }

    @Override
    public boolean getHTTPS() {
        // LOLLIPOP is API level 21; older devices get false here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
