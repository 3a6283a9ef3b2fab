package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the e-mail service (PostEmailRequest): whether the e-mail was sent.
 */
public class EmailEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("ok")
    private boolean ok;

    public boolean getOk() {
        return ok;
    }
}
