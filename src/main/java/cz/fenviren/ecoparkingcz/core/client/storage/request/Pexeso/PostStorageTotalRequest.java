package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BiillEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BillItemsEntty;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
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
import java.util.List;

/**
 * PostStorageTotalRequest.java
 * Sends a paid bill to the storage cloud in one call (service addBillTotal), so the storage
 * deducts its items: the bill as in PostBillRequest and its items as in PostBillItemRequest, both
 * in the json parameter of the address. The answer is read like that of PostBillItemRequest.
 */
public class PostStorageTotalRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH   = "/cm/webservice.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    private int mBillStorageId;
    private int mBillId;
    private List<BillItem> mBillItems;
    private int mUserId;
    private String mName;
    private int mSectionID;
    private int mPermanent;
    private int mWorkShiftID;
    private PaymentMethod mMethod;

    /**
     * @param billStorageId cloud id of the bill, 0 while the cloud has none
     * @param billId        app id of the bill
     * @param billItems     paid items
     * @param userId        user who took the payment
     * @param name          name of the bill
     * @param sectionID     section of the bill
     * @param permanent     1 for a permanent bill
     * @param workShiftID   work shift of the payment
     * @param method        way of payment
     */
    public PostStorageTotalRequest(int billStorageId, int billId, List<BillItem> billItems, int userId, String name,
                                   int sectionID, int permanent, int workShiftID, PaymentMethod method) {
        mBillStorageId = billStorageId;
        mBillId = billId;
        mBillItems = billItems;
        mUserId = userId;
        mName = name;
        mSectionID = sectionID;
        mPermanent = permanent;
        mWorkShiftID = workShiftID;
        mMethod = method;
    }

    /**
     * Builds the webservice address for the addBillTotal service, with the query values URL-encoded, e.g.
     * ".../webservice.php?login=L&password=P&id_pokladna=7&service=addBillTotal&json={"mBill":{..},"mBillItems":[..]}".
     *
     * @return String of the request including the bill and its items
     */
    @Override
    public String getAddress() {
        Gson gson = new Gson();
        BiillEntity myBill = new BiillEntity();
        myBill.setmName(mName);
        myBill.setmUserID(mUserId);
        myBill.setmSectionID(mSectionID);
        myBill.setmPermanent(mPermanent);
        myBill.setmWorkshiftID(mWorkShiftID);
        myBill.setmPayment(mMethod);

        StringBuilder address = new StringBuilder();
        address.append("https://");
        address.append("www.storage-service.example/cloud");
        address.append(REQUEST_PATH);
        address.append("?");
        address.append("login=");
        address.append(encode(PrefUtils.getStorageLogin()));
        address.append("&");
        address.append("password=");
        address.append(encode(PrefUtils.getStoragePassword()));
        address.append("&");
        address.append("id_pokladna=");
        address.append(PrefUtils.getStorageCunterID());
        address.append("&");
        address.append("service=addBillTotal");
        address.append("&");
        address.append("json=");
        int jsonStart = address.length();
        address.append("{\"mBill\":");
        address.append(gson.toJson(myBill));
        address.append(",\"mBillItems\":[");

        for (int i = 0; i <= mBillItems.size() - 1; i++) {
            if (i != 0)
                address.append(",");
            BillItemsEntty singleBillItem = new BillItemsEntty();
            singleBillItem.setmAmount(mBillItems.get(i).getAmount().intValue());
            singleBillItem.setmHalfPrice(mBillItems.get(i).getmHalfPriceNew().intValue());
            singleBillItem.setmUserID(mUserId);
            singleBillItem.setmPriceListItemID(mBillItems.get(i).getPriceListItemID());
            singleBillItem.setmBillID(mBillStorageId);
            address.append(gson.toJson(singleBillItem));
        }

        address.append("]}");
        String json = address.substring(jsonStart);
        address.setLength(jsonStart);
        address.append(encode(json));

        return address.toString();
    }

    private static String encode(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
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

    /**
     * Everything travels in the address; the body is the fixed text "content" as with the other
     * storage cloud posts.
     */
    @Override
    public byte[] getContent() {
        try {
            return "content".getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    public int getExpectedOkResponseCode() {
        return EXPECTED_OK_RESPONSE_CODE;
    }
}
