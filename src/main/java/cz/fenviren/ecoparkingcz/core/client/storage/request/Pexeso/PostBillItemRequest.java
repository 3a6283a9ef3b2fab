/*
 * Sends the items of one bill to the storage webservice (service=addBillItems) and parses the
 * reply with postBillItemParser into a Response of addBillItemsListResponsEntity. The constructor
 * keeps the storage-side bill id, a local bill id, the BillItem rows and the user id. getAddress
 * turns these, plus login, password and counter id from PrefUtils, into one query string whose
 * json parameter lists every item. getContent sends only the fixed text "content", so the data
 * travels in the address.
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BillItemsEntty;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillItemsListResponsEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.postBillItemParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * PostBillItemRequest.java
 * Posila na server obecnou platbu
 */
public class PostBillItemRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH   = "/cm/webservice.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;
    private int mUserId;
    /**
     * Bill id on the storage side; it is written both as mBill.mBillID and into every item.
     */
    private int mBillStorageId;
    private int mBillId;
    /**
     * Rows to send. The list must be non-null, because getAddress calls size() on it.
     */
    private List<BillItem> mBill;

    public PostBillItemRequest(int billStorageId, int billId, List<BillItem> bill, int userId) {
        mBillStorageId = billStorageId;
        mBillId = billId;
        mBill = bill;
        mUserId = userId;
    }

    /**
     * Builds the webservice address for the addBillItems service with the bill items as json
     *
     * @return String of the request including all informations about bill, params and so on
     */
    @Override
    public String getAddress(){
        StringBuilder address = new StringBuilder();

        LinkedList<String> items = new LinkedList<>();
        Gson gson = new Gson();
        String json = items.toString();
        String login = PrefUtils.getStorageLogin();
        String password = PrefUtils.getStoragePassword();
        // Login and password are URL-encoded so that characters such as & or = cannot break the
        // query.
        try {
            json = URLEncoder.encode(json, "UTF-8");
            login = URLEncoder.encode(login, "UTF-8");
            password = URLEncoder.encode(password, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        address.append("https://");
        address.append("www.storage-service.example/cloud");
        address.append(REQUEST_PATH);
        address.append("?");
        address.append("login="); //login
        address.append(login);
        address.append("&");
        address.append("password=");
        address.append(password);
        address.append("&");
        address.append("id_pokladna=");
        address.append(PrefUtils.getStorageCunterID());
        address.append("&");
        address.append("service=addBillItems");
        address.append("&");
        address.append("json="); //json
        // The json value is built by hand as {"mBill":{"mBillID":B},"mBillItems":[...]}, where
        // each item is Gson output. It is appended as is, without URL encoding.
        address.append("{\"mBill\":{\"mBillID\":");
        address.append(mBillStorageId);
        address.append("},\"mBillItems\":[");

        // Indexes run from 0 to size-1. For an empty list the array stays empty, giving
        // "mBillItems":[]}.
        for (int i = 0; i <= mBill.size() - 1; i++){
            // A comma goes before every item except the first. With two items and B = 7 the value
            // reads {"mBill":{"mBillID":7},"mBillItems":[{...},{...}]}.
            if (i != 0)
                address.append(",");
            BillItemsEntty singleBillItem = new BillItemsEntty();
                // Amount, half price and price list item id come from the row; amount and half
                // price are converted with intValue(). The user id and the storage bill id are the
                // same for all items.
                singleBillItem.setmAmount(mBill.get(i).getAmount().intValue());
                singleBillItem.setmHalfPrice(mBill.get(i).getmHalfPriceNew().intValue());
                singleBillItem.setmUserID(mUserId);
                singleBillItem.setmPriceListItemID(mBill.get(i).getPriceListItemID());
                singleBillItem.setmBillID(mBillStorageId);
                address.append(gson.toJson(singleBillItem));
        }

        address.append("]}");

        String fullAddress = address.toString();

        return address.toString();
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public Response<addBillItemsListResponsEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        postBillItemParser parser = new postBillItemParser();
        return parser.parse(inputStream);
    }

    @Override
    public byte[] getContent(){
        // The body is always the UTF-8 bytes of the literal "content", and the request data is in
        // the query string. null would be returned only if UTF-8 were unsupported.
        StringBuilder content = new StringBuilder();
        content.append("content");
        String contentAfterEncoding = "";
        try {
            contentAfterEncoding = content.toString();
            return contentAfterEncoding.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {}
        return null;
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }

}
