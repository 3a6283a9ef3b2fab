/*
 * Sends a caller-supplied payload as the POST body to the partner service's additional-actions
 * endpoint, with a bearer token read from preferences. The payload is fixed at construction and
 * converted to bytes only when getContent is called. The host choice and the token are read from
 * preferences on each call. The reply is parsed by PostAnswareParser into a PostExportEntity
 * response, the same parser and entity that PostConfrmRequest uses.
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

public class POSAdditionalActionRequest extends Request {

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH = " https://www.partner-service.example/api/additional-actions";
    private static final String REQUEST_PATH_DEV = "https://dev.partner-service.example/api/additional-actions";

    /**
     * Holds the body text exactly as given; nothing here validates or reformats it.
     */
    private String mData = null;

    /**
     * The data is stored as is and is only turned into bytes when getContent is called.
     */
    public POSAdditionalActionRequest(String data) {
        mData = data;
    }

    /**
     * The token is read from preferences on each call and prefixed with the Bearer scheme.
     */
    @Override
    public String getToken() {
        return "Bearer " + PrefUtils.getJacToken();
    }

    /**
     * Returns the production or development additional-actions URL according to isJacOfi, with no
     * query parameters.
     */
    @Override
    public String getAddress() {
        List<Object> filterList = new LinkedList<>();

        String filterJSON = filterList.toString();
        try {
            filterJSON = URLEncoder.encode(filterJSON, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        StringBuilder sb = new StringBuilder();
        if (PrefUtils.isJacOfi()) {
            sb.append(REQUEST_PATH);
        } else {
            sb.append(REQUEST_PATH_DEV);
        }

        return sb.toString();
    }

    /**
     * The verifier delegates to the platform default verifier current at the time each check runs.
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
     * If getInstance throws, the trace is printed and null is returned.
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
     * getBytes without an argument uses the platform default charset, so the bytes sent for
     * non-ASCII characters in the data depend on that setting.
     */
    @Override
    public byte[] getContent() {
        return ("" + mData).getBytes();
    }

    /**
     * The reply is parsed by a new PostAnswareParser, and IO and JSON errors reach the caller.
     */
    @Override
    public Response<PostExportEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new PostAnswareParser().parse(inputStream);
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
