package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the JAC login (PostConnectionRequest): whether the login was proved and the token for
 * the next calls. The server's text comes in "message" (getMessage of the base).
 */
public class PostConnectionEntity extends BaseAPICallEntity implements Serializable {

    /**
     * Token for the Authorization header of later calls.
     */
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("proved")
    private boolean proved;

    public String isToken() {
        return token;
    }

    public boolean isProved() {
        return proved;
    }
}
