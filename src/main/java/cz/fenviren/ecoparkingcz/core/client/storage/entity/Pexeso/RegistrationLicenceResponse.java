package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the licence server to a registration (RegistrationPost): whether it succeeded, and
 * msg, which is the new licence key on success and the text for the user otherwise.
 */
public class RegistrationLicenceResponse extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("result")
    private boolean result;

    @Expose
    @SerializedName("msg")
    private String msg;

    public boolean getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
