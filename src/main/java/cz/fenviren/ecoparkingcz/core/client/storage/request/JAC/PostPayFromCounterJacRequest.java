/*
 * Builds an authenticated HTTPS POST whose body is the caller's data string, aimed at the same
 * pair of endpoint paths as PostOrderFromCounterJacRequest and answered through the same
 * PostAnswareParser into a Response<PostExportEntity>. Which path is used and which bearer token
 * is attached are both decided from PrefUtils when getAddress and getToken are called, not at
 * construction. Connection security comes from a platform-default SSL context and a hostname
 * verifier that delegates to the platform default.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC.PostAnswareParser;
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
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostPayFromCounterJacRequest extends Request {
    private static final String REQUEST_PATH = " https://www.jacisnik.cz/api/create-order";
    private static final String REQUEST_PATH_DEV = "https://dev.jacisnik.cz/api/create-order";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Request body, set once in the constructor and appended to an empty string in getContent, so
     * null is sent as the text null.
     */
    private String mData;

    /**
     * Constructor.
     *
     * @param data request body.
     */
    public PostPayFromCounterJacRequest(String data) {
        mData = data;

    }

    @Override
    public String getToken() {
        // Token taken from preferences at call time and prefixed with the Bearer scheme, so a
        // token changed after construction is used.
        return "Bearer " + PrefUtils.getJacToken();
    }

    @Override
    public String getAddress() {
        final StringBuilder stringBuilder = new StringBuilder();
        final List params = new LinkedList();

        String query = params.toString();

        try {
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Flag true gives REQUEST_PATH, false gives REQUEST_PATH_DEV; the address never gets a
        // query string.
        if (PrefUtils.isJacOfi()) {
            stringBuilder.append(REQUEST_PATH);
        } else {
            stringBuilder.append(REQUEST_PATH_DEV);
        }

        return stringBuilder.toString();
    }

    @Override
    public boolean isEET() {
        return false;
    }

    @Override
    public Response<PostExportEntity> parseResponse(InputStream is) throws IOException, JsonParseException {

        // Parsing is delegated to a fresh parser per reply; IOException and JsonParseException
        // propagate to the caller.
        final PostAnswareParser parser = new PostAnswareParser();
        return parser.parse(is);
    }

    @Override
    public byte[] getContent() {
        final String requestDataBuilder = ""
                + mData;
        // Bytes are produced with the platform default charset since none is named.
        return requestDataBuilder.getBytes();
    }

    /**
     * @return Request type.
     */
    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    /**
     * @return Expected response code.
     */
    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    /**
     * @return true if HTTPS connection should be used, false if HTTP.
     */
    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession sslSession) {
                    // The default verifier is fetched per call, so a later change to the platform
                    // default takes effect here.
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    return hv.verify(host, sslSession);
                }
            };
        } catch (Exception e) { // should never happen
            return null;
        }
    }

    @Override
    public SSLContext getSSLContext() {
        // Use the platform's default trust managers
        SSLContext sc = null;
        try {
            // No key or trust managers are given, so the defaults apply; failures print a stack
            // trace and return null or an uninitialised context.
            sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sc;
    }
}
