package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Detail of a JAC event telling that a guest has started or ended paying through JAC: the bill
 * GUID, the table, and whether the bill is locked for the counter meanwhile.
 */
public class PayProgresentity implements Serializable {

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("table")
    private int table;

    @Expose
    @SerializedName("lock")
    private boolean lock;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }

    public boolean isLock() {
        return lock;
    }
}
