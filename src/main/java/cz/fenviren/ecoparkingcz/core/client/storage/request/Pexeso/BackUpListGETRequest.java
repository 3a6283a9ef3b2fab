/*
 * Describes the HTTPS GET that asks the licence server which backups exist for a licence. The
 * constructor stores the licence value and getAddress appends it as a query parameter. The request
 * machinery reads the method, the expected 200 status and the hostname verifier from the other
 * overrides. No body is sent, and the verifier admits only the licence host, and only when the
 * platform's default verifier also accepts the session.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.backup.AvailableBackupsResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.api.AndroidApiUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Class that define a Request (handles API call) in this app
 */
public class BackUpListGETRequest extends Request {

    /**
     * Http method in use. e.g. POST, GET, ...
     */
    private static final String REQUEST_METHOD = "GET";

    /**
     * Web service endpoint path.
     */
    private static final String REQUEST_PATH = "/cm/webservice.php";

    /**
     * Response code that represents successful API call.
     */
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Licence identifier
     */
    private static String HWID;

    private static final String ADRESS = "https://licence.example/backup.php";

    /**
     * HWID is static, so every instance shares it: constructing a second request replaces the
     * licence that the first one will put in its address.
     */
    public BackUpListGETRequest(String licence){
        HWID = licence;
    }

    @Override
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        List<String> paramsList = new LinkedList<String>();

        String params = paramsList.toString();
        try {
            params = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException ex) {}

        // Builds the backup endpoint followed by ?licence= and the licence as returned by
        // AndroidApiUtils.encodeString, so the address always ends with that encoded value.
        sb.append(ADRESS).append("?").append("licence=").append(AndroidApiUtils.encodeString(HWID));

        return sb.toString();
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
    public Response<AvailableBackupsResponse> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return null;
    }

    /**
     * A GET carries no body here, so null is returned.
     */
    @Override
    public byte[] getContent() {
        return null;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        try {
            return new HostnameVerifier()
            {
                public boolean verify(String hostname, SSLSession session)
                {
                    HostnameVerifier hv =
                            HttpsURLConnection.getDefaultHostnameVerifier();

                    // Both conditions must hold, so a valid certificate presented for any other
                    // host name is still refused.
                    boolean allow = hostname.equals("licence.example")
                            && hv.verify(hostname, session);
                    return allow;
                }
            };

        } catch (Exception ignored) {

            return null;
        }
    }



}
