package cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One banner of the banner list (GetComercial): picture url and the page it leads to.
 */
public class Comercial implements Serializable {

    @Expose
    @SerializedName("banner")
    private String banner;

    @Expose
    @SerializedName("url")
    private String url;

    public String getBanner() {
        return banner;
    }

    public String getUrl() {
        return url;
    }
}
