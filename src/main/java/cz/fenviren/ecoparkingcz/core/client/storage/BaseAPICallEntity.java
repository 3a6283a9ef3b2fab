package cz.fenviren.ecoparkingcz.core.client.storage;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every object that a Parser reads from an API answer. Besides the fields of the answer
 * itself, a server may send "errors" (any JSON shape: a list of texts, a list of objects with a
 * "message", or an object of field names and texts) or a plain "message". Parser turns an answer
 * carrying either of them into an error Response instead of a result.
 */
public abstract class BaseAPICallEntity {

    /**
     * Error list of the answer, kept as sent and read by ErrorResponseParser.
     */
    @Expose
    @SerializedName("errors")
    private JsonElement mErrors;

    /**
     * Error text of the answer.
     */
    @Expose
    @SerializedName("message")
    private String mMessage;

    public JsonElement getErrors() {
        return mErrors;
    }

    public String getMessage() {
        return mMessage;
    }
}
