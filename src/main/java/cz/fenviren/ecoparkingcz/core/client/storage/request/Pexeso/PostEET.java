/*
 * Sends an EET SOAP envelope by POST and parses the reply with EETParser into a Response of
 * EETEntity. The envelope and an optional timeout come in through the constructors. getContent
 * first stores a backup of the envelope through AppStorage.EETHandler and then returns the
 * envelope as UTF-8 bytes. PrefUtils.isEetPresentation() chooses the target host, while HTTPS, the
 * EET flag and the default hostname check are always on.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.EETParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * PostEET.java
 * Odeslani dat EET
 */
public class PostEET extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = "/cm/webservice.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Value returned by getTimeout; it is 2000 unless the three-argument constructor replaces it.
     */
    private int mTimeOut = 2000;
    /**
     * Envelope text. getContent needs it non-null, since getBytes on null throws
     * NullPointerException and the catch does not handle that. The no-argument constructor leaves
     * it null.
     */
    private String mEnvelope;

    public PostEET() {

    }

    public PostEET(String envelope) {
        mEnvelope = envelope;
    }

    public PostEET(String envelope, int timeout) {
        mTimeOut = timeout;
        mEnvelope = envelope;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public int getTimeout() {
        return mTimeOut;
    }

    @Override
    public String getAddress() {
        StringBuilder address = new StringBuilder();
        // With the presentation flag set the pg host is used, otherwise the prod host. Both use
        // port 443 and the same v3 path.
        if (PrefUtils.isEetPresentation())
            address.append("https://pg.eet.cz:443/eet/services/EETServiceSOAP/v3");
        else
            address.append("https://prod.eet.cz:443/eet/services/EETServiceSOAP/v3");

        return address.toString();
    }

    @Override
    public Response<EETEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        EETParser parser = new EETParser();
        return parser.parse(inputStream);
    }

    @Override
    public byte[] getContent() {
        try {
            // createEETBackUp runs on every call, before the bytes are produced, so each call of
            // getContent triggers it again.
            AppStorage.EETHandler.createEETBackUp(mEnvelope, true);
            return mEnvelope.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Not expected to happen, because UTF-8 is a charset every Java platform must support.
            return null;
        }
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public boolean isEET() {
        return true;
    }

    /**
     * returns hostname verifier used for HTTPS requests
     *
     * @return HostnameVerifier checking the hostname against the server certificate
     */
    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {
                /**
                 * default verifier for https request
                 *
                 * @param hostname host name of the server
                 * @param session SSL session of the connection
                 * @return true if the hostname matches the session
                 */
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // The default verifier is looked up at each check, so one installed later
                    // through HttpsURLConnection.setDefaultHostnameVerifier applies to later
                    // checks.
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(hostname, session);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }
}
