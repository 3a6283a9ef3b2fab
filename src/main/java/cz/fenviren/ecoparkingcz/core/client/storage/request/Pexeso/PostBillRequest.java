/*
 * Creates a bill on the storage webservice (service=addBill) and parses the reply with
 * postBillParser into a Response of addBillListResponseEntity. The constructor stores the name,
 * user, section, permanent flag, work shift and payment method. getAddress copies these into a
 * BiillEntity, serializes it with Gson inside an mBill wrapper and URL-encodes the result into the
 * json query parameter, next to login, password and counter id from PrefUtils. The body is the
 * fixed text "content".
 */
package cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.BiillEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.PaymentMethod;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.addBillListResponseEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.parser.Pexeso.postBillParser;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Request;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;

/**
 * Posila na server obecnou platbu
 */
public class PostBillRequest extends Request {

    private static final String REQUEST_METHOD = "POST";
    private static final String REQUEST_PATH   = "/cm/webservice.php";
    private static final int EXPECTED_OK_RESPONSE_CODE = 200;

    /**
     * Package-private fields set only by the constructor. mPernament holds the constructor's
     * permanent argument and is passed on to setmPermanent.
     */
    int mUserID;
    String mName;
    int mSectionID;
    int mPernament;
    int mWorkshoftID;
    PaymentMethod mMethod;

    public PostBillRequest(String name, int userID, int sectionID, int permanent, int workShiftID, PaymentMethod method) {
        mName = name;
        mUserID = userID;
        mSectionID = sectionID;
        mPernament = permanent;
        mWorkshoftID = workShiftID;
        mMethod = method;
    }

    /**
     * Builds the webservice address for the addBill service with the bill as json
     *
     * @return String of the request including all informations about bill, params and so on
     */
    @Override
    public String getAddress(){
        StringBuilder address = new StringBuilder();
        LinkedList<String> items = new LinkedList<>();
        Gson gson = new Gson();
        // The entity is rebuilt from the fields on each call, while login, password and counter id
        // are read from PrefUtils at that moment.
        BiillEntity myBill = new BiillEntity();
        myBill.setmName(mName);
        myBill.setmUserID(mUserID);
        myBill.setmSectionID(mSectionID);
        myBill.setmPermanent(mPernament);
        myBill.setmWorkshiftID(mWorkshoftID);
        myBill.setmPayment(mMethod);

        // Wraps the Gson output in an mBill object. If Gson writes {"mName":"A"}, the value is
        // {"mBill":{"mName":"A"}}, which URL encoding turns into
        // %7B%22mBill%22%3A%7B%22mName%22%3A%22A%22%7D%7D.
        String json = "{\"mBill\":" + gson.toJson(myBill) + "}";
        String login = PrefUtils.getStorageLogin();
        String password = PrefUtils.getStoragePassword();
        // Every Java platform must support UTF-8, so the empty catch is not expected to run.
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
        // The counter id is appended as PrefUtils returns it, without encoding.
        address.append(PrefUtils.getStorageCunterID());
        address.append("&");
        address.append("service=addBill");
        address.append("&");
        address.append("json="); //json
        // json comes last, after service=addBill, and it was already URL-encoded above.
        address.append(json);
        String final_address = address.toString();
        return address.toString();
    }

    @Override
    public String getRequestMethod() {
        return REQUEST_METHOD;
    }

    @Override
    public Response<addBillListResponseEntity> parseResponse(InputStream inputStream) throws IOException, JsonParseException {
        postBillParser parser = new postBillParser();
        return parser.parse(inputStream);
    }

    @Override
    public byte[] getContent(){
        // The body is always the UTF-8 bytes of "content"; the bill data goes in the address.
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
