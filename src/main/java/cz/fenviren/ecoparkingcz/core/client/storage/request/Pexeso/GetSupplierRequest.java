/*
 * Builds a plain-HTTP GET that looks up a supplier by the ico value passed to the constructor,
 * using a fixed external service. getAddress appends the ico, xml and ver parameters, and
 * getPropertiesAccept asks for text/xml. parseResponse hands the body to getSupplierParser to
 * produce a getSupplierEntity. No body is sent.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.getSupplierEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getSupplierParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class GetSupplierRequest extends Request {
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private static final String REQUEST_METHOD = "GET";

    private static final String REQUEST_PATH = "http://wwwinfo.mfcr.cz/cgi-bin/ares/darv_or.cgi";

    String mIc;

    /**
     * The value is stored raw and encoded only when the address is built. A null value would make
     * getAddress throw a NullPointerException from URLEncoder.encode.
     */
    public GetSupplierRequest(String ic) {
        mIc = ic;
    }

    @Override
    public String getPropertiesAccept() {
        return "text/xml";
    }

    @Override
    public String getAddress() {
        StringBuilder builder = new StringBuilder();
        builder.append(REQUEST_PATH);
        builder.append("?");
        builder.append("ico=");
        // The one-argument URLEncoder.encode uses the platform's default charset. For example,
        // 12345678 stays 12345678, while a space becomes +.
        builder.append(URLEncoder.encode(mIc));
        builder.append("&");
        builder.append("xml=");
        // The xml and ver values are fixed, so only ico varies between requests. An example query
        // is ?ico=12345678&xml=0&ver=1.0.3.
        builder.append(URLEncoder.encode("0"));
        builder.append("&");
        builder.append("ver=");
        builder.append(URLEncoder.encode("1.0.3"));

        return builder.toString();
    }

    @Override
    public Response<getSupplierEntity> parseResponse(InputStream in) throws IOException, JsonParseException {
        return new getSupplierParser().parse(in);
    }

    @Override
    public byte[] getContent() {
        StringBuilder jsonBoduBuilder = new StringBuilder();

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
