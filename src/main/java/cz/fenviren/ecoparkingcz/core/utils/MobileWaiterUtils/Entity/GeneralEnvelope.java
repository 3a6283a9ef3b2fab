/*
 * Holds one message as five fields that Gson maps to JSON keys of the same names, with plain
 * getters and setters and no checks. @Expose marks every field, so the class still serializes
 * fully when Gson is built to skip unexposed fields, and Serializable lets it pass through Java
 * serialization as well.
 */
package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

public class GeneralEnvelope extends BaseAPICallEntity implements Serializable  {

    @Expose
    @SerializedName("idMessage")
    private String idMessage;

    /**
     * Keys missing from parsed JSON leave the two int fields at 0 and the three String fields
     * null.
     */
    @Expose
    @SerializedName("messageType")
    private int messageType;

    @Expose
    @SerializedName("data")
    private String data;

    @Expose
    @SerializedName("idWaiter")
    private int idWaiter;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getIdMessage() {
        return idMessage;
    }

    public void setIdMessage(String idMessage) {
        this.idMessage = idMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getIdWaiter() {
        return idWaiter;
    }

    public void setIdWaiter(int idWaiter) {
        this.idWaiter = idWaiter;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
