package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Payload the counter sends to JAC when a bill moves to another table: the queue entry id, the
 * counter's JAC id, the bill GUID and the JAC ids of the old and new table.
 */
public class ChangeTableEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("idRes")
    private String idRes;

    @Expose
    @SerializedName("GUID")
    private String GUID;

    @Expose
    @SerializedName("fromTable")
    private int fromTable;

    @Expose
    @SerializedName("toTable")
    private int toTable;

    public void setId(int id) {
        this.id = id;
    }

    public void setIdRes(String idRes) {
        this.idRes = idRes;
    }

    public void setGUID(String gUID) {
        this.GUID = gUID;
    }

    public void setFromTable(int fromTable) {
        this.fromTable = fromTable;
    }

    public void setToTable(int toTable) {
        this.toTable = toTable;
    }
}
