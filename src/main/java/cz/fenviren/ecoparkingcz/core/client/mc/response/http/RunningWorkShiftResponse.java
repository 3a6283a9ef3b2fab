package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

/**
 * Answer of the MC server to isSmena: whether a work shift is running and its id.
 */
public class RunningWorkShiftResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mID")
    private Integer mID;

    @Expose
    @SerializedName("mValid")
    private boolean mValid;

    public Integer getId() {
        return mID;
    }

    public boolean isValid() {
        return mValid;
    }
}
