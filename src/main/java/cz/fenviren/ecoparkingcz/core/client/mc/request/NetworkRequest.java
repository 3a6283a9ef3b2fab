package cz.fenviren.ecoparkingcz.core.client.mc.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call of an MC server service as MCApiCalls queues it: the service name, its JSON body (when
 * the service takes one), the extra form fields, the data the server answered with, and what to
 * run once that answer has been loaded.
 */
public class NetworkRequest {

    private final String mService;
    private final String mJson;
    private final Map<String, String> mQueries = new LinkedHashMap<>();
    private String mLoadedData;
    private Runnable mAfterExecuted;

    public NetworkRequest(String service) {
        this(service, null);
    }

    public NetworkRequest(String service, String json) {
        mService = service;
        mJson = json;
    }

    /**
     * Adds a form field sent with the service; a later value for the same key replaces the first.
     */
    public void addQuery(String key, String value) {
        mQueries.put(key, value);
    }

    public String getJson() {
        return mJson;
    }

    /**
     * Body of the server's answer, null until the request has been executed.
     */
    public String getLoadedData() {
        return mLoadedData;
    }

    public void setAfterExecuted(Runnable afterExecuted) {
        mAfterExecuted = afterExecuted;
    }

    @Override
    public String toString() {
        return "NetworkRequest{" + mService + ", " + mQueries + ", " + mJson + "}";
    }
}
