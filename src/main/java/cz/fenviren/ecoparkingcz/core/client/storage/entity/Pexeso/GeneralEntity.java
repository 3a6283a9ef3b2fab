package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;

/**
 * Answer of a licence server script that only confirms (PostZadostLicenceRequest,
 * POSTHotelInfoRequest): "ok" when the request was taken.
 */
public class GeneralEntity extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("response")
    private String response;

    public String getResponse() {
        return response;
    }
}
