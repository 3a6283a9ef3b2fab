package cz.fenviren.ecoparkingcz.core.client.storage.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer the counter sends to JAC for one of its events (PostConfrmRequest): the event id,
 * whether it is accepted, and for some events the table or the bill as JSON. Same fields as the
 * body PostConfrmRequest builds by hand; the time is taken when the answer is created.
 */
public class PostConfirmEntity implements Serializable {

    @Expose
    @SerializedName("proved")
    private boolean proved;

    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Milliseconds since the epoch, as text.
     */
    @Expose
    @SerializedName("time")
    private String time = String.valueOf(System.currentTimeMillis());

    /**
     * JAC id of the table, -1 when the answer names none.
     */
    @Expose
    @SerializedName("table")
    private int table = -1;

    @Expose
    @SerializedName("bill")
    private String bill;

    public void setProved(boolean proved) {
        this.proved = proved;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public void setBill(String bill) {
        this.bill = bill;
    }
}
