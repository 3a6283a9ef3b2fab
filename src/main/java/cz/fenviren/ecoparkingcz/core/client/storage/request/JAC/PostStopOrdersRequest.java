/*
 * Builds an authenticated HTTPS POST that sends a small JSON object to a pause-order endpoint and
 * parses the reply with PostStopOrderParser into a Response<StopOrderEntity>. The JSON is
 * assembled in getContent from the two constructor values, the current clock and the id stored in
 * PrefUtils, so each call can yield a different body. The token and the choice of endpoint path
 * are also read from PrefUtils when asked for, and TLS uses platform defaults.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.StopOrderEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC.PostStopOrderParser;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class PostStopOrdersRequest extends Request {
    private static final String REQUEST_PATH = "https://www.jacisnik.cz/api/pause-order";
    private static final String REQUEST_PATH_DEV = "https://dev.jacisnik.cz/api/pause-order";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    /**
     * Becomes the JSON boolean active, written as the literal true or false.
     */
    private boolean mProved;
    /**
     * Written unquoted as the JSON number length.
     */
    private int mlength;

    /**
     * Constructor.
     *Stop order request
     *
     */
    public PostStopOrdersRequest(boolean proved, int length) {
        mProved = proved;
        mlength = length;
    }

    @Override
    public String getToken() {
        // Read from preferences on every call, so the currently stored token is sent.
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

        // Flag true selects REQUEST_PATH, false REQUEST_PATH_DEV; no query string is added.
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
    public Response<StopOrderEntity> parseResponse(InputStream is) throws IOException, JsonParseException {

        final PostStopOrderParser parser = new PostStopOrderParser();
        return parser.parse(is);
    }

    @Override
    public byte[] getContent() {
        // Hand-built JSON; for proved true, length 30 and a stored id A1 the body is
        // {"active":true,"id":67,"time":"<millis>","length":30,"idCounter":"A1"}.
        final StringBuilder requestDataBuilder = new StringBuilder();
        requestDataBuilder.append("{");
        requestDataBuilder.append("\"active\":");
        requestDataBuilder.append(mProved ? "true":"false");
        requestDataBuilder.append(",");
        requestDataBuilder.append("\"id\":");
        // The id field is the constant 67 whatever the constructor received.
        requestDataBuilder.append(67);
        requestDataBuilder.append(",");
        requestDataBuilder.append("\"time\":");
        // Epoch milliseconds taken when getContent runs, wrapped in quotes so it is a JSON string,
        // and different on each call.
        requestDataBuilder.append("\""+new Date().getTime()+"\"");
        requestDataBuilder.append(",");
        requestDataBuilder.append("\"length\":");
        try {
            // URL-encoding an int leaves it as is because digits and the minus sign pass through
            // unchanged, so 30 stays 30 and -5 stays -5.
            requestDataBuilder.append(URLEncoder.encode(String.valueOf(mlength), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 must be supported by every Java platform, so this branch does not run in
            // practice.
            requestDataBuilder.append("");
        }
        requestDataBuilder.append(",");
        requestDataBuilder.append("\"idCounter\":");
        requestDataBuilder.append("\"");
        try {
            // URL-encoding the stored id keeps quotes and spaces from breaking the JSON string: a
            // quote becomes %22 and a space becomes +.
            requestDataBuilder.append(URLEncoder.encode(PrefUtils.getJacId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            requestDataBuilder.append("");
        }
        requestDataBuilder.append("\"");
        requestDataBuilder.append("}");

        // Converted to bytes with the platform default charset.
        return requestDataBuilder.toString().getBytes();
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
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // Delegates each check to the platform default hostname verifier, fetched at
                    // call time.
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
            // Null managers select the defaults; on failure the method prints the error and
            // returns null or an uninitialised context.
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
