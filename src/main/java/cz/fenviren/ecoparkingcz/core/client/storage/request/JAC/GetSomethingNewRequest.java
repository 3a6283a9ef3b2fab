/*
 * Builds an authenticated GET to the partner service's get-actions endpoint. It sends the stored
 * counter id as the idCounter query parameter and a bearer token taken from preferences. The host
 * choice, the token and the id are all read from PrefUtils when the matching method is called, not
 * at construction, so the request reflects the preferences at send time. The response stream goes
 * to GetSomethingNewParser, which yields a GetGenListEntity response.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GetGenListEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC.GetSomethingNewParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class GetSomethingNewRequest extends Request {

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private static final String REQUEST_METHOD = "GET";
    private static final String REQUEST_PATH = "https://www.partner-service.example/api/get-actions";
    private static final String REQUEST_PATH_DEV = "https://dev.partner-service.example/api/get-actions";

    /**
     * The stored token is prefixed with the Bearer scheme and is read anew on each call.
     */
    @Override
    public String getToken() {
        return "Bearer " + PrefUtils.getJacToken();
    }

    /**
     * The constructor takes no arguments because everything the request sends comes from
     * preferences.
     */
    public GetSomethingNewRequest() {
    }

    /**
     * Example: with isJacOfi false and a stored id of 12, the result is the development
     * get-actions URL followed by ?idCounter=12.
     */
    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        if (PrefUtils.isJacOfi()) {
            sb.append(REQUEST_PATH);
        } else {
            sb.append(REQUEST_PATH_DEV);
        }

        StringBuilder sbParams = new StringBuilder();
        if (true) {
            sbParams.append("?");

            if (true) {
                sbParams.append("idCounter=");
                try {
                    // URLEncoder turns spaces into + and escapes reserved characters such as & and
                    // =, so the id cannot split the query string into extra parameters.
                    sbParams.append(URLEncoder.encode(PrefUtils.getJacId(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this fallback to -1
                    // is not reached in practice.
                    sbParams.append("-1");
                }
            }
            sb.append(sbParams);
        }
        return sb.toString();
    }

    /**
     * The verifier delegates to whatever platform default verifier is installed at the time each
     * check runs.
     */
    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return (HttpsURLConnection.getDefaultHostnameVerifier()).verify(hostname, session);
                }
            };
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * If getInstance throws, the trace is printed and null is returned in place of a context.
     */
    @Override
    public SSLContext getSSLContext() {
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("SSL");
            // default trust managers
            sslContext.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch(KeyManagementException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * There is no body because the id travels in the query string.
     */
    @Override
    public byte[] getContent() {
        return null;
    }

    /**
     * A new GetSomethingNewParser reads each response, and IO and JSON errors propagate.
     */
    @Override
    public Response<GetGenListEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new GetSomethingNewParser().parse(inputStream);
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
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
        return false;
    }
}
