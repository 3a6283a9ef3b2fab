/*
 * Describes an HTTPS POST that submits a CD key to the licence server together with this device's
 * hardware id, the stored licence key and the user's email. The key comes in through the
 * constructor. getContent reads the other three values at call time from App and PrefUtils and
 * joins them into a form body, and CdkeyParser decodes the reply. The hostname verifier admits
 * only the licence host, and only if the platform's default check also passes.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.CdkeyParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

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
public class CdkeyRequest extends Request {

    /**
     * Http method in use. e.g. POST, GET, ...
     */
    private static final String REQUEST_METHOD = "POST";

    /**
     * Web service endpoint path.
     */
    private static final String REQUEST_PATH = "/cm/webservice.php";

    /**
     * Response code that represents successful API call.
     */
    private static final int EXPECTED_OK_RESPONSE_CODE = HttpsURLConnection.HTTP_OK;

    /**
     * Holds the key given to the constructor; it is written into the body as the cdkey value.
     */
    private String CD;
    public CdkeyRequest(String cdKey){
        CD = cdKey;

    }

    /**
     * Always returns the fixed add-key script on the licence host; nothing from the instance goes
     * into the address.
     */
    @Override
    public String getAddress() {

        StringBuilder sb = new StringBuilder();

        List<String> paramsList = new LinkedList<String>();

        String params = paramsList.toString();
        try {
            params = URLEncoder.encode(params, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
        }

        sb.append("https://licence.example/addcdkey.php");

        String url = sb.toString();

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
    public Response<cdKeyEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new CdkeyParser().parse(inputStream);
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    /**
     * Values are read when the body is built, so preference changes made before sending are picked
     * up. For key ABC the body reads hwid=H&licence=L&cdkey=ABC&email=E, where H, L and E are the
     * current hardware id, licence key and email. Values go in as they are, and the bytes use the
     * platform default charset.
     */
    @Override
    public byte[] getContent() {
        String requestBody;

        // Output Parameter
        requestBody = "hwid=" + App.getHWID() + "&";
        requestBody += "licence=" + PrefUtils.getLicenceKey() + "&";
        requestBody += "cdkey=" + CD + "&";
        requestBody += "email=" + PrefUtils.getMyEmail();

        return requestBody.getBytes();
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

                    // Both conditions must hold, so a valid certificate for another host is still
                    // refused.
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
