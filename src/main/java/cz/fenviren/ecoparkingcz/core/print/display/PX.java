/*
 * Sends customer-display messages as JSON to a PX display through the app's API layer, at the IP
 * from getIPCustomerDisplay with port 3030 appended. showSmart serializes the given object with
 * Gson, and showWelcome sends a MessageEtity whose type is set to 0. Each call makes a fresh
 * APICallManager with this object as the listener. Both callbacks are empty, so the outcome is
 * ignored.
 */
package cz.fenviren.ecoparkingcz.core.print.display;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.Entity.DisplayPX.MessageEtity;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GETPXDisplejRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

public class PX implements CustomDisplay, APICallListener {
    APICallManager mApiCallManager;

    /**
     * This display ignores text pairs.
     */
    @Override
    public void show(String text1, String text2) {

    }

    @Override
    public void showSmart(String name, Object object) {
        // Only the object's JSON is sent; the name argument is not used.
        String productToDisplay = new Gson().toJson(object);

        mApiCallManager = new APICallManager();
        // The port is appended to whatever the preference holds, so the stored value must be a
        // bare host without its own port.
        GETPXDisplejRequest request = new GETPXDisplejRequest(PrefUtils.getIPCustomerDisplay()+":3030", productToDisplay);
        mApiCallManager.executeTask(request, this);
    }

    @Override
    public void showWelcome() {
        MessageEtity message = new MessageEtity();
        message.setType(0);

        String mess = new Gson().toJson(message);

        mApiCallManager = new APICallManager();
        GETPXDisplejRequest request = new GETPXDisplejRequest(PrefUtils.getIPCustomerDisplay()+":3030", mess);
        mApiCallManager.executeTask(request, this);
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
    }
}
