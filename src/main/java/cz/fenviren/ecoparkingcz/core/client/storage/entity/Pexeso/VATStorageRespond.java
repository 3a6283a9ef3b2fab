package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the storage cloud to getVats (GetVatRequest): its VAT rates.
 */
public class VATStorageRespond extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("mVats")
    private List<VATcm> mVats = new ArrayList<>();

    public List<VATcm> getVats() {
        return mVats;
    }
}
