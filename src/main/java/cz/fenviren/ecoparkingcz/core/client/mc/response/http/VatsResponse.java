package cz.fenviren.ecoparkingcz.core.client.mc.response.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the MC server to getVats: its VAT rates.
 */
public class VatsResponse extends BaseAPICallEntity {

    @Expose
    @SerializedName("mVats")
    private List<VAT> mVats = new ArrayList<>();

    public List<VAT> getVats() {
        return mVats;
    }
}
