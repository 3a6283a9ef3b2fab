package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data of a "messageToTableFromCounter" message to JAC: a text from the counter to the guest at a
 * JAC table. id is the id of the queued PostOrderJacEntity that carries it, GUID the guest's bill
 * GUID ("-1" without one).
 */
public class MessageFromCounterEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("idCounter")
    private String idCounter;

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("table")
    private int table;

    @Expose
    @SerializedName("message")
    private String message;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCounter() {
        return idCounter;
    }

    public void setIdCounter(String idCounter) {
        this.idCounter = idCounter;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
