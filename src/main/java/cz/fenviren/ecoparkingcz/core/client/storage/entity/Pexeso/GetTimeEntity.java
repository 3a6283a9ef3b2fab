package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the storage server's time script (GetTimeRequest): the server time in milliseconds
 * since the epoch.
 */
public class GetTimeEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("time")
    private long mTime;

    public long getMtime() {
        return mTime;
    }
}
