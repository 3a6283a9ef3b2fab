package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.EETEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.EETParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * PostValidateEE.java
 * Sends an EET message made in the verification mode (EET.makeSoapValidate) to the EET service,
 * the same endpoint as PostEET, to check the certificate and settings; nothing is recorded and no
 * backup of the message is stored. The SOAP reply is read by EETParser.
 */
public class PostValidateEE extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private String mEnvelope;
    private int mTimeOut;

    /**
     * @param envelope SOAP envelope of the verification message
     * @param timeout  connect and read timeout in milliseconds
     */
    public PostValidateEE(String envelope, int timeout) {
        mEnvelope = envelope;
        mTimeOut = timeout;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public int getTimeout() {
        return mTimeOut;
    }

    /**
     * The playground service while the EET presentation mode is on, the production one otherwise.
     */
    @Override
    public String getAddress() {
        StringBuilder address = new StringBuilder();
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
            return mEnvelope.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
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
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
