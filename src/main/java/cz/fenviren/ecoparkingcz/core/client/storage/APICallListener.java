package cz.fenviren.ecoparkingcz.core.client.storage;

import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;

/**
 * Receives the outcome of an API call on the main thread. onAPICallRespond gets every call that
 * reached the server, also one answered with an unexpected status (then the Response is an error
 * and the status tells the code); onAPICallFail gets a call that never got an answer.
 */
public interface APICallListener {

    void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response);

    void onAPICallFail(APICallTask task, ResponseStatus status, Exception e);
}
