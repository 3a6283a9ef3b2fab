package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of GETAskerRequest: whether JAC asks for a new export. The server's text comes in
 * "message" (getMessage of the base).
 */
public class GETAskerEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("proved")
    private boolean proved;

    public boolean isProved() {
        return proved;
    }
}
