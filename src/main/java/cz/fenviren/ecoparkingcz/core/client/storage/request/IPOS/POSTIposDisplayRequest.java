package cz.fenviren.ecoparkingcz.core.client.storage.request.IPOS;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.IPOS.IposEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.IPOS.POSTIposPrintParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * POSTIposDisplayRequest.java
 * Shows content on the customer display of an IPOS device: POSTs the JSON (a template name and
 * its data, e.g. {"template":"pexeso","data":{}}) to the device's display endpoint at the given
 * address. The answer is read with the IPOS print parser into IposEntity.
 */
public class POSTIposDisplayRequest extends Request {

    private static final String REQUEST_PATH = "/display";
    private static final String REQUEST_METHOD = "POST";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private String mIp;
    private String mBody;

    /**
     * @param ip   address of the device, host with an optional port
     * @param body JSON to show
     */
    public POSTIposDisplayRequest(String ip, String body) {
        mIp = ip;
        mBody = body;
    }

    @Override
    public String getAddress() {
        return "http://" + mIp + REQUEST_PATH;
    }

    @Override
    public Response<IposEntity> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new POSTIposPrintParser().parse(in);
    }

    @Override
    public byte[] getContent() {
        try {
            return mBody.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public String getContentType() {
        return CONTENT_TYPE_JSON;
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
