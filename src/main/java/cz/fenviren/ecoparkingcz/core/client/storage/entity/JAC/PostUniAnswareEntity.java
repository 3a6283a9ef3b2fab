package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of JAC to an order the counter sent: the id of the queued order (as text) and whether
 * JAC accepted it.
 */
public class PostUniAnswareEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("proved")
    private boolean proved;

    public String getId() {
        return id;
    }

    public boolean isProved() {
        return proved;
    }
}
