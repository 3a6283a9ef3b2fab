package cz.fenviren.ecoparkingcz.core.client.storage.request.Previo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.GeneralEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.GeneralParser;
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
 * POSTHotelInfoRequest.java
 * Checks the connection to the Previo hotel system: POSTs the stored Previo login, password and
 * hotel id as JSON to its hotel endpoint. The answer is read into GeneralEntity ("ok" when the
 * hotel was found).
 */
public class POSTHotelInfoRequest extends Request {

    private static final String REQUEST_PATH = "https://api.previo.example/x1/hotel/get";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    public POSTHotelInfoRequest() {
    }

    @Override
    public String getAddress() {
        return REQUEST_PATH;
    }

    @Override
    public Response<GeneralEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        return new GeneralParser().parse(inputStream);
    }

    /**
     * {"login":..,"password":..,"hotId":..}, read from the preferences when the body is built.
     */
    @Override
    public byte[] getContent() {
        JsonObject body = new JsonObject();
        body.addProperty("login", PrefUtils.getPrevioLogin());
        body.addProperty("password", PrefUtils.getPrevioPassword());
        body.addProperty("hotId", PrefUtils.getPrevioID());
        try {
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
    }

    @Override
    public boolean getHTTPS() {
        return true;
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }
}
