package cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of GetSomethingNewRequest: the JAC events waiting for the counter.
 */
public class GetGenListEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("data")
    private List<GeneralJACEntity> data = new ArrayList<>();

    public List<GeneralJACEntity> getData() {
        return data;
    }
}
