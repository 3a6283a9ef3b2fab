/*
 * Builds a GET to the storage webservice that asks for VAT data (service=getVats) and parses the
 * reply with getVatParser into a Response of VATStorageRespond. The storage login, password and
 * counter id are read from PrefUtils each time getAddress runs, so the instance holds no state.
 * getContent returns null.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.VATStorageRespond;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.getVatParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * GetVatRequest.java
 * Postavi request na vytahnuti dat o Dani
 */
public class GetVatRequest extends Request {

    private static final String REQUEST_METHOD = "GET";
    private static final String REQUEST_PATH   = "/cm/webservice.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    public GetVatRequest(){

    }

    /**
     * Builds the webservice address with the storage credentials for the getVats service
     *
     * @return address of the request
     */
    @Override
    public String getAddress(){
        StringBuilder address = new StringBuilder();
        LinkedList<String> items = new LinkedList<>();
        String json = items.toString();
        try {
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        address.append("https://");
        address.append("www.storage-service.example/cloud");
        address.append(REQUEST_PATH);
        address.append("?");
        address.append("login="); //login
        // Login and password pass through encodeParam. For example, a login of "a b&c" becomes
        // "a+b%26c", so the & cannot split the query.
        address.append(encodeParam(PrefUtils.getStorageLogin()));
        address.append("&");
        address.append("password=");
        address.append(encodeParam(PrefUtils.getStoragePassword()));
        address.append("&");
        address.append("id_pokladna=");
        // The counter id is appended as PrefUtils returns it, without encoding.
        address.append(PrefUtils.getStorageCunterID());
        address.append("&");
        address.append("service=getVats");
        String myname = address.toString();
        return address.toString();
    }

    /**
     * String.valueOf turns a null preference into the text "null" rather than throwing. Every Java
     * platform must support UTF-8, so the fallback branch is not expected to run.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public byte[] getContent(){
        return null;
    }

    @Override
    public Response<VATStorageRespond> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        getVatParser parser = new getVatParser();
        return parser.parse(inputStream);
    }

}
