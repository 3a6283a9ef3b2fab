package cz.fenviren.ecoparkingcz.core.Entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Data of a "blockUserFromCounter" message to JAC: bans the guest with the given GUID from
 * ordering. id is the id of the queued PostOrderJacEntity that carries it.
 */
public class BanJACEntiry implements Serializable {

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
    @SerializedName("ban")
    private boolean ban;

    public void setId(int id) {
        this.id = id;
    }

    public void setIdCounter(String idCounter) {
        this.idCounter = idCounter;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    public void setBan(boolean ban) {
        this.ban = ban;
    }
}
