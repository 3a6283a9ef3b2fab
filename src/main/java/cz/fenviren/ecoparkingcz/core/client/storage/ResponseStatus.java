package cz.fenviren.ecoparkingcz.core.client.storage;

/**
 * HTTP status of a finished API call as the listeners see it: the code and message the server
 * answered with, or STATUS_NO_RESPONSE and the failure text when no answer came at all.
 */
public class ResponseStatus {

    /**
     * Code used when the server could not be reached or the call broke before a status arrived.
     */
    public static final int STATUS_NO_RESPONSE = -1;

    private final int mStatusCode;
    private final String mStatusMessage;

    public ResponseStatus(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public String toString() {
        return mStatusCode + " " + mStatusMessage;
    }
}
