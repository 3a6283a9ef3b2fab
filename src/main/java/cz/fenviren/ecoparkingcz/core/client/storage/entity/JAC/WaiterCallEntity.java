package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Detail of a JAC event in which a guest calls the waiter to the table. Read with Gson from
 * GeneralJACEntity.getDetail().
 */
public class WaiterCallEntity implements Serializable {

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("table")
    private int table;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }
}
