package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the licence server to a CD key (CdkeyRequest): whether the key was accepted.
 */
public class cdKeyEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("result")
    private boolean result;

    public boolean isResult() {
        return result;
    }
}
