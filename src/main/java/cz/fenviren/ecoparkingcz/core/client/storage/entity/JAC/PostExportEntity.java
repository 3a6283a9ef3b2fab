package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of JAC to an event the counter sent or confirmed: the id of that event and whether JAC
 * accepted it.
 */
public class PostExportEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("proved")
    private boolean proved;

    public int getId() {
        return id;
    }

    public boolean isProved() {
        return proved;
    }
}
