package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import cz.fenviren.ecoparkingcz.core.client.storage.BaseAPICallEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the banner server (GetComercial): the banners to show.
 */
public class ComercialList extends BaseAPICallEntity implements Serializable {

    @Expose
    @SerializedName("data")
    private List<Comercial> data = new ArrayList<>();

    public List<Comercial> getData() {
        return data;
    }
}
