package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of the licence server's check script (RecommendRequest): whether the app has to stop.
 */
public class RecommendEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("odpoved")
    private boolean odpoved;

    public boolean isOdpoved() {
        return odpoved;
    }
}
