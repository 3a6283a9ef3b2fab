/*
 * Sends display content to an IPOS screen as JSON through the app's API layer, using the
 * bills-printer IP from preferences as the address. showSmart serializes any object with Gson and
 * posts it, and showWelcome posts a fixed template payload. Each call creates a new APICallManager
 * and registers this object as the listener. Both callbacks are empty, so replies and failures are
 * dropped.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.IPOS.POSTIposDisplayRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class IPOS implements CustomDisplay, APICallListener {
    APICallManager mApiCallManager;

    /**
     * This display does not show plain text pairs.
     */
    @Override
    public void show(String text1, String text2) {

    }

    @Override
    public void showSmart(String name, Object object) {
        // The name argument is not sent; only the object's JSON goes out.
        String classProduct = new Gson().toJson(object);

        mApiCallManager = new APICallManager();
        POSTIposDisplayRequest request = new POSTIposDisplayRequest(PrefUtils.getPrintBillsIP(), classProduct);
        mApiCallManager.executeTask(request, this);
    }

    @Override
    public void showWelcome() {
        mApiCallManager = new APICallManager();
        POSTIposDisplayRequest request = new POSTIposDisplayRequest(PrefUtils.getPrintBillsIP(), "{\"template\":\"pexeso\",\"data\":{}}");
        mApiCallManager.executeTask(request, this);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
    }
}
