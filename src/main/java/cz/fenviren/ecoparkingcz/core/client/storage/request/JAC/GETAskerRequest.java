/*
 * Describes a GET request to the partner service's check endpoint for the shared request
 * machinery. It supplies the URL, the TLS context and hostname verifier, the method, the expected
 * status and a parser, and it sends no body. The production or development URL is chosen from a
 * preference each time the address is requested. The response stream is handed to GETAskerParser,
 * which builds a typed GETAskerEntity response.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.JAC;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GETAskerEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.JAC.GETAskerParser;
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

public class GETAskerRequest extends Request {

    /**
     * Only status 200 is reported as the success code, through getExpectedOkResponseCode.
     */
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private static final String REQUEST_METHOD = "GET";
    private static final String REQUEST_PATH = "https://www.partner-service.example/api/check";
    private static final String REQUEST_PATH_DEV = "https://dev.partner-service.example/api/check";


    /**
     * The URL is chosen on every call, so a change to the preference applies to the next request
     * without building a new object. No query string is appended.
     */
    @Override
    public String getAddress() {
        List<String> bilList = new LinkedList<>();

        String billDataPack = bilList.toString();
        String billJSON;
        try {
            billJSON = URLEncoder.encode(billDataPack, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            billJSON = "";
        }

        StringBuilder sb = new StringBuilder();

        // When isJacOfi is true, the production host is used; when it is false, the development
        // host is used.
        if (PrefUtils.isJacOfi()) {
            sb.append(REQUEST_PATH);
        } else {
            sb.append(REQUEST_PATH_DEV);
        }

        return sb.toString();
    }

    /**
     * The returned verifier looks up the platform default verifier on each check rather than
     * keeping one. It therefore follows whatever default is installed at the moment of the
     * handshake.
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
     * A fresh context is built on each call. Passing null key managers lets the installed
     * providers supply the defaults. If getInstance throws, the trace is printed and null is
     * returned.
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
     * Null means there is no request body, which matches the GET method.
     */
    @Override
    public byte[] getContent() {
        return null;
    }

    /**
     * A new parser is created for each response, and IO and JSON parse errors propagate to the
     * caller.
     */
    @Override
    public Response<GETAskerEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new GETAskerParser().parse(inputStream);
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
    public boolean isEET() {
        return false;
    }
}
