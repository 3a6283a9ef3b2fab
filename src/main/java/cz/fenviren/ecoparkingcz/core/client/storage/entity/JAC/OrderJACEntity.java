package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Detail of a JAC order event: the bill GUID and table (overwritten with the new bill when the
 * counter opens one for it), whether the order is a delivery, the ordered items, and the target
 * table, bill GUID and photo url when the order moves to another table (toTable -1: none).
 */
public class OrderJACEntity implements Serializable {

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("table")
    private int table;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("deliver")
    private boolean deliver;

    @Expose
    @SerializedName("data")
    private List<OrderItemJacEntity> data = new ArrayList<>();

    /**
     * -1 when the order stays at its table.
     */
    @Expose
    @SerializedName("toTable")
    private int toTable = -1;

    @Expose
    @SerializedName("toGUID")
    private String toGUID;

    @Expose
    @SerializedName("toURL")
    private String toURL;

    public String getGUID() {
        return GUID;
    }

    public int getTable() {
        return table;
    }

    public void setTable(int table) {
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public boolean isDeliver() {
        return deliver;
    }

    public List<OrderItemJacEntity> getData() {
        return data;
    }

    public int getToTable() {
        return toTable;
    }

    public String getToGUID() {
        return toGUID;
    }

    public String getToURL() {
        return toURL;
    }
}
