package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.GetKasaRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;

import java.util.List;

/**
 * Sends stored messages one at a time. emptyLine is false while a request is in flight, and every
 * stored-row callback calls checkDb() to send the next first row; an error or failure stops sending
 * until the next sendMessage().
 */
public class newSender implements APICallListener {

    public static void sendMessage() {
        // While a request is in flight this does nothing; its callback picks up new rows.
        if (emptyLine) {
            checkDb();
        }
    }

    private static boolean emptyLine = true;
    private static APICallManager mApiCallManager;
    // Manager that ran this listener's task, and whether the task was a direct send.
    private APICallManager mTaskManager = mApiCallManager;
    private boolean mDirect;

    private static void checkDb() {
        List<ComunicationMessageEntity> c = AppStorage.FireWaiterHandler.getAll();
        App.log("SENDER", "Check database: " + (c == null ? "Chyba" : c.size()));
        if ((c != null) && !c.isEmpty()) {
            emptyLine = false;
            makeMesage(c.get(0));
        } else {
            emptyLine = true;
        }
    }

    /**
     * Bypasses the stored queue and emptyLine. Its response still runs checkDb(), which can start
     * sending stored rows.
     */
    public static void makeMesage(String Message) {
        App.log("SENDER", "Sending Message: " + Message);
        // Every send replaces the shared manager; each listener keeps the manager that ran its
        // task.
        mApiCallManager = new APICallManager();
        GetKasaRequest mGetSomethingNewRequest = new GetKasaRequest(Message);
        newSender listener = new newSender();
        listener.mDirect = true;
        mApiCallManager.executeTask(mGetSomethingNewRequest, listener);
    }


    private static void makeMesage(ComunicationMessageEntity comunicationMessageEntity) {
        App.log("SENDER", "Sending Message: " + comunicationMessageEntity.getData());

        mApiCallManager = new APICallManager();
        GetKasaRequest mGetSomethingNewRequest = new GetKasaRequest(comunicationMessageEntity.getData());
        mApiCallManager.executeTask(mGetSomethingNewRequest, new newSender());
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus responseStatus,
                                 Response<?> response) {
        boolean newList = false;

        if (task.getRequest().getClass().equals(GetKasaRequest.class)) {
            handleSomethingNewResponse((Response<GeneralEnvelope>) response, task, responseStatus);
            newList = true;
        }

        mTaskManager.finishTask(task);
        // handleSomethingNewResponse already calls checkDb(). A second call would send the same
        // first row twice.
        if (!newList) {
            checkDb();
        }
    }

    private void handleSomethingNewResponse(Response<GeneralEnvelope> response, APICallTask task,
                                            ResponseStatus status) {
        // Errors are logged; after a stored-row error sending stops until the next sendMessage().
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " +
                    status.getStatusCode() + " " + status.getStatusMessage() + " / " +
                    "error / " + response.getErrorType() + " / " + response.getErrorMessage());

            App.log("SENDER", "Success with error: " + response.getErrorMessage());
        } else if (task.getRequest().getClass().equals(GetKasaRequest.class)) {

            App.log("SENDER", "Success ");

            GeneralEnvelope envelope = response.getResponseObject();

            if(envelope != null) {
                newAccepterHandler.resolveIncomingAnsware(envelope);
            }
        }
        if (!mDirect && response.isError()) {
            // The row stays stored; the next sendMessage() sends it again.
            emptyLine = true;
        } else if (!mDirect || emptyLine) {
            checkDb();
        }
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus responseStatus, Exception ex) {
        App.log("FAIL: " + task.getRequest().getClass().toString() + " " + ex.toString());
        App.log("SENDER", "Fail with error: " + ex.toString());

        // The row stays stored; the next sendMessage() sends it again.
        if (!mDirect) {
            emptyLine = true;
        } else if (emptyLine) {
            checkDb();
        }
    }
}
