package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.IPOS.IposEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.IPOS.POSTIposPrintParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GETPXDisplejRequest extends Request {
    private static final String REQUEST_PATH = "";

    String mBody;
    String mIp;

    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private static final String REQUEST_METHOD = "GET";

    public GETPXDisplejRequest(String ip, String body) {

        mBody = body;
        mIp = ip;
    }


    @Override
    public String getAddress() {
        List<NameValuePair> params = new LinkedList<NameValuePair>();

        // The display takes the body as the raw query string.
        return "http://" + mIp + "?" + mBody;
    }

    @Override
    public Response<IposEntity> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new POSTIposPrintParser().parse(in);
    }


    @Override
    public byte[] getContent() {

        // Returns null, so this GET supplies no body.
        return null;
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
