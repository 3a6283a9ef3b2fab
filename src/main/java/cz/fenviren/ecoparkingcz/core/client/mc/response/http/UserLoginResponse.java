package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

/**
 * Answer of the MC server to isUser: whether it accepted the login and the server id of the user.
 */
public class UserLoginResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mID")
    private Integer mID;

    @Expose
    @SerializedName("mValid")
    private boolean mValid;

    public Integer getId() {
        return mID;
    }

    /**
     * True when the server accepted the login and returned a user, whose id (mapped to the app's
     * id) is given.
     */
    public boolean isValid(int userId) {
        return mValid && userId > 0;
    }
}
